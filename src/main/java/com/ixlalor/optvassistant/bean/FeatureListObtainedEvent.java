package com.ixlalor.optvassistant.bean;

/**
 * Carries no data; only its type tells the receiver anything.
 */
public class FeatureListObtainedEvent {
}
