/*
 * Starts the sign-in, membership, feedback report, films (VOD), message-board and smart-home (kids
 * mode) stand-ins on this machine, at the addresses the app's settings file gives
 * (src/main/assets/servers.properties: gateway, account.web, member.web, report, feedback.categories,
 * vod, interact, mqtt). Each port named there gets one loopback server that serves the gateway's parts;
 * the films server answers from stubs/vod/catalogue.json; the mqtt address gets the MQTT broker, which
 * the stand-in TV's kids-mode side joins. The message board knows the stand-in TV, whose QR code text
 * is printed.
 * usage: StandIns [path of servers.properties]
 */
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;
import java.util.TreeSet;

public class StandIns {
    public static void main(String[] args) throws Exception {
        Properties servers = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "src/main/assets/servers.properties")) {
            servers.load(in);
        }
        SignInServer signIn = new SignInServer();
        MembershipServer membership = new MembershipServer(signIn);
        URI mqtt = URI.create(servers.getProperty("mqtt"));
        MqttBroker broker = new MqttBroker();
        broker.start(mqtt);
        KidsModeTv tv = new KidsModeTv("standin-tv", "Stand-in TV");
        tv.start(mqtt, broker);
        System.out.println("MQTT broker on " + mqtt + ", the stand-in TV's kids mode joined it");
        SmartHomeServer smartHome = new SmartHomeServer(broker, tv);
        ReportServer report = new ReportServer();
        VodServer vod = new VodServer(java.nio.file.Paths.get(VodServer.CATALOGUE));
        InteractServer interact = new InteractServer();
        String qr = interact.addTv("standin-tv", "Stand-in TV");
        TreeSet<Integer> ports = new TreeSet<>();
        for (String key : new String[]{"gateway", "account.web", "member.web", "report", "feedback.categories", "vod", "interact"}) {
            URI uri = URI.create(servers.getProperty(key));
            if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) {
                throw new IllegalArgumentException(key + " is not on this machine: " + uri);
            }
            ports.add(uri.getPort());
        }
        for (int port : ports) {
            LoopbackServer.start(port, signIn, membership, report, interact, smartHome, vod);
            System.out.println("sign-in, membership, report, message-board, smart-home and films stand-ins on http://127.0.0.1:" + port + "/");
        }
        System.out.println("QR code of the stand-in TV: " + qr);
    }
}
