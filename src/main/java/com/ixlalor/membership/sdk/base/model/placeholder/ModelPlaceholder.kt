package com.ixlalor.membership.sdk.base.model.placeholder

/**
 * Place holder of com.ixlalor.membership.sdk.base.model package
 *
 */
@Suppress("unused")
class ModelPlaceholder
