/*
 * A state that inherits all of DefaultStateController's behaviour unchanged.
 */
package com.ixlalor.optvassistant.state;

class ConnectedState extends DefaultStateController {
    public ConnectedState(TvControl presenter) {
        super(presenter);
    }

}
