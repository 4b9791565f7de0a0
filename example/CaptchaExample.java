import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;

import com.dx.mobile.captcha.DXCaptchaView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the captcha view, under Robolectric as the Android host. The example plays the
 * captcha page's script: it hands each line of the messages file to the view's chrome client as
 * a prompt, as the WebView would, and prints what the view loads into the page.
 *
 * mvn -B -q test -Dtest=CaptchaExample -DappId=demo -Dmessages=example/messages.txt
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaExample {

    @Test
    public void run() throws Exception {
        DXCaptchaView view = new DXCaptchaView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                System.out.println("page <- " + url);
                super.loadUrl(url);
            }
        };
        view.mApiServer = "http://localhost:8080";
        view.init(System.getProperty("appId", "demo"));
        HashMap<String, Object> config = new HashMap<>();
        config.put("language", "en");
        view.initConfig(config);
        view.startToLoad((v, event, data) -> System.out.println("event: " + event + " " + data));
        runLoopers(view);

        for (String message : Files.readAllLines(Paths.get(System.getProperty("messages", "example/messages.txt")))) {
            System.out.println("prompt: " + message);
            boolean handled = shadowOf(view).getWebChromeClient()
                    .onJsPrompt(view, "", message, "", new JsPromptResult(result -> { }));
            runLoopers(view);
            System.out.println("onJsPrompt -> " + handled);
        }

        view.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void runLoopers(DXCaptchaView view) {
        shadowOf(view.mCoreThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
