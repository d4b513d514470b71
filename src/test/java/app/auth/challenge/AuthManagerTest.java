package app.auth.challenge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import javax.crypto.spec.SecretKeySpec;

import app.message.ControlMessage;

public class AuthManagerTest {

    private static final SecretKeySpec PHONE = new SecretKeySpec(new byte[16], "AES");
    private static final SecretKeySpec TV = new SecretKeySpec(new byte[]{7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "AES");

    /**
     * Records the outcome and hands each message to the other end.
     */
    private static final class End implements AuthListener {
        AuthManager manager;
        End peer;
        String outcome = "none";

        @Override
        public void onSuccess() {
            outcome = "success";
        }

        @Override
        public void onFailure() {
            outcome = "failure";
        }

        @Override
        public void send(ControlMessage msg) {
            if (msg.getKind() == 55) {
                peer.manager.handleRequestAndResponse(msg);
            } else {
                peer.manager.handleConfirm(msg);
            }
        }
    }

    private static String[] run(SecretKeySpec tvSeesPhoneAs) {
        End phone = new End();
        End tv = new End();
        phone.peer = tv;
        tv.peer = phone;
        phone.manager = new AuthManager(true, phone, PHONE, TV);
        tv.manager = new AuthManager(false, tv, TV, tvSeesPhoneAs);
        phone.manager.sendRequest();
        return new String[]{phone.outcome, tv.outcome};
    }

    @Test
    public void bothEndsPassWithTheSessionKeys() {
        String[] outcome = run(PHONE);
        assertEquals("success", outcome[0]);
        assertEquals("success", outcome[1]);
    }

    @Test
    public void aWrongKeyFailsBothEnds() {
        String[] outcome = run(TV);
        assertEquals("failure", outcome[0]);
        assertEquals("failure", outcome[1]);
    }
}
