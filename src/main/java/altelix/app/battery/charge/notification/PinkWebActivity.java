package altelix.app.battery.charge.notification;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the privacy policy ("ACTION"="PRIVACY") or the help page ("HELP") in a WebView.
 */
public class PinkWebActivity extends Activity {
    public WebView webView;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_web);

        webView = findViewById(R.id.webView);
        // Links open inside this screen instead of handing off to a browser.
        webView.setWebViewClient(new WebViewClient());

        String action = getIntent().getStringExtra("ACTION");
        if ("PRIVACY".equals(action)) {
            webView.loadUrl("https://blog.example/169");
        } else if ("HELP".equals(action)) {
            webView.loadUrl("https://blog.example/187");
        }
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
