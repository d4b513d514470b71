package com.ixlalor.membership.sdk.base.model.proguard

/**
 * Marked the class and all fields shouldn't be obfuscated
 *
 * **The classes involving the web request and the callback interface will implement this interface**
 *
 */
interface NoProguard
