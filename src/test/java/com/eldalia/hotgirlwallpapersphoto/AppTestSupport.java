package com.eldalia.hotgirlwallpapersphoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldalia.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.LocalServer;

/**
 * What the tests share: the stand-in server over a folder of photos, storage granted and emptied,
 * and the main looper driven while the app's background threads work.
 */
public class AppTestSupport {

    /** A new folder of count photos (copies of the stand-in's images), oldest first. */
    public static File photoFolder(int count) throws Exception {
        File folder = Files.createTempDirectory("photos").toFile();
        addPhotos(folder, count);
        return folder;
    }

    /** Adds count photos, each newer than those already there. */
    public static void addPhotos(File folder, int count) throws Exception {
        File[] images = new File("stubs/server/data/images").listFiles();
        int have = folder.list().length;
        for (int i = have; i < have + count; i++) {
            File photo = new File(folder, (2001 + i) + ".jpg");
            Files.copy(images[i % images.length].toPath(), photo.toPath());
            photo.setLastModified(1700000000000L + i * 1000L);
        }
    }

    /** Starts the stand-in for Flickr and the config server and points the app at it. */
    public static LocalServer server(File photos) throws Exception {
        LocalServer server = LocalServer.start(photos, new File("stubs/server/data/walls.json"));
        server.pointAppHere();
        return server;
    }

    /**
     * A photo address whose server sends the headers and the first 2 KB of a 100 KB photo, then
     * drops the connection.
     */
    public static String cutOffPhoto() throws Exception {
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket closing = listener; Socket socket = listener.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: 102400\r\n\r\n".getBytes());
                out.write(new byte[2048]);
                out.flush();
                Thread.sleep(500);
                socket.setSoLinger(true, 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + listener.getLocalPort() + "/cut.jpg";
    }

    /** Storage allowed, with an empty Utils.FOLDER_MAIN (its parent may be gone since an earlier test) as the external storage. */
    public static File grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Utils.FOLDER_MAIN);
        folder.mkdirs();
        // The FileProvider resolves its root from this test's external storage folder.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        for (File file : folder.listFiles()) {
            file.delete();
        }
        return folder;
    }

    /** Lets millis of main-looper time pass while background threads run. */
    public static void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the app from its launcher activity and returns what the splash opens. */
    public static Intent startFromLauncher() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(splash).getNextStartedActivity();
            }
        });
    }
}
