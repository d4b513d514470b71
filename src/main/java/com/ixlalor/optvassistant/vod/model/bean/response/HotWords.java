/*
 * Result whose data is a list of strings; adds no members.
 */
package com.ixlalor.optvassistant.vod.model.bean.response;

import java.util.List;

public class HotWords extends Result<List<String>> {}
