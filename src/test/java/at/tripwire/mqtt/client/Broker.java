/*
 * Runs a mosquitto process on a port the OS picks and collects its verbose output in log. The
 * constructor blocks until that port accepts TCP connections. Tests then drive traffic from
 * outside the app: publish runs mosquitto_pub, and subscribe opens a Paho client that adds
 * received payloads to a synchronized list. stop must come last, because it disconnects those
 * clients before it ends the process.
 */
package at.tripwire.mqtt.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** A real mosquitto on a free loopback port, with an outside publisher and subscriber. */
final class Broker {

    /**
     * freePort picks this port before the process starts.
     */
    final int port;
    /** What mosquitto logs (-v), one line each. */
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Process process;
    private final List<MqttClient> subscribers = new ArrayList<MqttClient>();

    private Broker(int port, Process process) throws Exception {
        this.port = port;
        this.process = process;
        // redirectErrorStream merged stderr into this stream, so one reader sees every line.
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    // readLine returns null once the process exits, which ends the loop.
                    for (String line; (line = out.readLine()) != null;) {
                        log.add(line);
                    }
                } catch (Exception e) {
                    // the broker stopped
                }
            }
        };
        // The thread is a daemon so that a reader still blocked on the stream never keeps the JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
        // It polls every 50 ms for up to 10 s. A successful connect means the listener is up. A
        // process that has already exited fails at once instead of waiting out the timeout.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("mosquitto did not start: " + log);
                }
            }
        }
    }

    /** Anonymous clients allowed. */
    static Broker start() throws Exception {
        // -v sends every client and packet event to the log, and -p sets the port with no config
        // file.
        int port = freePort();
        return new Broker(port, new ProcessBuilder("mosquitto", "-v", "-p", String.valueOf(port)).redirectErrorStream(true).start());
    }

    /** Only the given user with the given password. */
    static Broker start(String user, String password) throws Exception {
        int port = freePort();
        // Each broker gets its own directory, named after its port, so brokers never share
        // password or config files.
        File dir = new File("target/broker-" + port);
        dir.mkdirs();
        File passwords = new File(dir, "passwords");
        File conf = new File(dir, "mosquitto.conf");
        // -c creates or overwrites the password file and -b takes the password from the command
        // line. waitFor makes sure the file exists before mosquitto reads it.
        new ProcessBuilder("mosquitto_passwd", "-b", "-c", passwords.getAbsolutePath(), user, password).start().waitFor();
        // The listener binds to loopback only and refuses anonymous clients, so only the stored
        // user and password can connect.
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous false\npassword_file "
                + passwords.getAbsolutePath() + "\n").getBytes());
        return new Broker(port, new ProcessBuilder("mosquitto", "-v", "-c", conf.getAbsolutePath()).redirectErrorStream(true).start());
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS assign a free port, and the socket is closed on return.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Publishes from outside the app, with mosquitto_pub. */
    void publish(String topic, String message) throws Exception {
        Process p = new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", String.valueOf(port), "-t", topic, "-m", message).start();
        // A non-zero exit status, for example when nothing listens on the port, raises an
        // exception.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("mosquitto_pub failed");
        }
    }

    /** The messages that an outside client receives on the topic from now on. */
    List<String> subscribe(String topic) throws Exception {
        // The list is synchronized because Paho calls messageArrived on its own thread while the
        // test polls the list's size.
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + port, MqttClient.generateClientId(), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void messageArrived(String t, MqttMessage m) {
                received.add(new String(m.getPayload()));
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect();
        // The synchronous subscribe returns only after the broker acknowledges it, so messages
        // published after this call reach the list.
        client.subscribe(topic);
        subscribers.add(client);
        return received;
    }

    void stop() throws Exception {
        // Clients disconnect while the broker still runs, before the process is ended.
        for (MqttClient client : subscribers) {
            client.disconnect();
            client.close();
        }
        process.destroy();
        // waitFor blocks until the process has exited, so its port and output stream are released
        // before the next test.
        process.waitFor();
    }
}
