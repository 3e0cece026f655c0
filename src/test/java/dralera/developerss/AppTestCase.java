package dralera.developerss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the host for the tests: a device ID and a signed package, a web server on loopback whose
 * answers each test sets and which records what was posted, and a way to run the app's work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String DEVICE_ID = "a1b2c3d4e5f60718";
    static final byte[] CERTIFICATE = "developerss test certificate".getBytes(StandardCharsets.UTF_8);

    /** Answer by path, such as "all-data". A path with no answer gets an empty body. */
    final Map<String, String> answers = new HashMap<>();
    /** "path body" of each request, in the order they came. */
    final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    final PausedExecutorService background = new PausedExecutorService();
    Context context;
    HttpServer server;

    @Before
    public void startHost() throws Exception {
        context = playHost(DEVICE_ID, CERTIFICATE, background);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            posted.add(path + " " + URLDecoder.decode(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] body = answers.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        WebServices.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /**
     * The host's part, as a device has it: the device's ANDROID_ID, the app's package signed with
     * the certificate, and the executor that runs the app's background work.
     */
    static Context playHost(String deviceId, byte[] certificate, PausedExecutorService background) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(context.getPackageManager()).installPackage(info);
        ShadowPausedAsyncTask.overrideExecutor(background);
        return context;
    }

    @After
    public void stopHost() {
        server.stop(0);
    }

    /** Waits out the splash's delay, then runs background work and the main looper until both are idle. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.sharedpref_appname), Context.MODE_PRIVATE);
    }
}
