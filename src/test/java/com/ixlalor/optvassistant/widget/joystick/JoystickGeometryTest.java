package com.ixlalor.optvassistant.widget.joystick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JoystickGeometryTest {

    @Test
    public void fingerBeyondTheRimPutsTheThumbOnTheRimInItsDirection() {
        // From (100, 100) the finger at (400, 500) is 500 away (3-4-5); radius 100 keeps a fifth.
        assertEquals(500, JoystickGeometry.distance(100, 100, 400, 500), 1e-9);
        assertArrayEquals(new double[]{160, 180},
                JoystickGeometry.clampToCircle(100, 100, 400, 500, 100), 1e-9);
        // Up and to the left works the same way.
        assertArrayEquals(new double[]{40, 20},
                JoystickGeometry.clampToCircle(100, 100, -200, -300, 100), 1e-9);
    }
}
