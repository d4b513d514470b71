/*
 * Result whose data is a single Search.DataSectionBean; adds no members.
 */
package com.ixlalor.optvassistant.vod.model.bean.response;

public class Retrieve extends Result<Search.DataSectionBean> {}
