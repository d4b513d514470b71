/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixlalor.optvassistant.manager;

public class Placeholder {
}
