/*
 * Covers the latest plate, JPJ summon, NCD and petrol price screens, which fetch text files
 * through Ion. open() builds a ConfigServer over either FILES or a temporary folder the test
 * writes, starts MainActivity, opens a screen from the menu, and waits in settle() until Ion has
 * no pending requests; reopen() picks a menu item again on the same activity. The web screens are
 * checked by calling their WebViewClient's page-start and page-finish callbacks by hand, then
 * reading the URL or script the WebView last loaded. The plate screen is checked through its date
 * text and its three tables.
 */
package com.brivilor.carloan.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivilor.carloan.AppRun;
import com.brivilor.carloan.MainActivity;
import com.brivilor.carloan.R;
import com.brivilor.carloan.configserver.ConfigServer;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The four screens fed by the config server, each opened from MainActivity with the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Relative to the working directory of the test run. served() reads expected contents from
     * here, so the assertions follow these files.
     */
    private static final File FILES = new File("stubs/configserver/files");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigServer server;
    private MainActivity activity;

    @After
    public void stopConfigServer() {
        // server is set only by open(), so each test must call open() before this runs.
        server.stop();
    }

    @Test
    public void latestPlateFillsTheThreeTablesAndTheDate() throws Exception {
        open(FILES, R.id.nav_latestplate);
        assertEquals("Last update on 15 December 2026", text(R.id.text_latestplate));
        assertEquals("West Malaysia", text(R.id.tvPenisular));
        // Cells alternate plate and date, one pair per table row.
        assertRows(R.id.tablePlatePenisular, "VQM 2841", "14/12/2026", "PRK 1190", "12/12/2026", "JVV 305", "10/12/2026");
        assertRows(R.id.tablePlateSarawak, "QAB 4417 K", "11/12/2026", "QSE 980 M", "09/12/2026");
        assertRows(R.id.tablePlateSabah, "SYB 2206 C", "13/12/2026");
    }

    @Test
    public void anEmptyOrMalformedPlateListAsksToRetry() throws Exception {
        write("latestcarplateURL.txt", "http://config.example/android/carloan/empty.txt");
        write("empty.txt", "");
        open(folder.getRoot(), R.id.nav_latestplate);
        assertEquals("Failed to retrieve data, please retry...", text(R.id.text_latestplate));
        // The failure leaves the table without rows.
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.tablePlatePenisular)).getChildCount());

        // A date alone, a single region, and region headings without plates must each be refused.
        String[] malformed = {"15 December 2026", "15 December 2026\npeninsular\nVQM 2841 - 14/12/2026\n",
                "15 December 2026\nsabah\nSYB 2206 C - 13/12/2026\nsarawak\npeninsular\n"};
        for (String list : malformed) {
            write("empty.txt", list);
            // The file is rewritten, and reopening on the running activity fetches it again.
            reopen(R.id.nav_latestplate);
            assertEquals("Failed to retrieve data, please retry...", text(R.id.text_latestplate));
        }
    }

    @Test
    public void aTextTooShortForAScriptOrAUrlIsLeftUnused() throws Exception {
        // Contents of two and three letters, too short to be used as a script or a URL.
        write("jpjsummonJS.txt", "js");
        write("latestcarplateURL.txt", "url");
        open(folder.getRoot(), R.id.nav_latestplate);
        // The plate URL is left unused, so the screen keeps its initial text and shows no failure
        // message.
        assertEquals("Retrieving data...", text(R.id.text_latestplate));
        reopen(R.id.nav_jpjsummon);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // Now the script is valid and only the URL is too short, which alone must also keep the
        // page unloaded.
        write("jpjsummonJS.txt", served("jpjsummonJS.txt"));
        write("jpjsummonURL.txt", "url");
        reopen(R.id.nav_jpjsummon);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void jpjSummonRunsItsScriptOnceThePageIsLoaded() throws Exception {
        assertScriptRunsOnThePage(R.id.nav_jpjsummon, R.id.webView, "jpjsummonURL.txt", "jpjsummonJS.txt");
    }

    @Test
    public void petrolPriceRunsItsScriptOnceThePageIsLoaded() throws Exception {
        assertScriptRunsOnThePage(R.id.nav_petrolprice, R.id.webViewPetrolPrice, "petrolpriceURL.txt", "petrolpriceJS.txt");
    }

    @Test
    public void ncdRunsTheFirstScriptOnTheStartPageAndTheSecondOnLaterPages() throws Exception {
        // The start page gets the ncd1JS script, and the page loaded afterwards must get ncd2JS
        // instead.
        WebView webView = assertScriptRunsOnThePage(R.id.nav_ncd, R.id.webViewNCD, "ncdURL.txt", "ncd1JS.txt");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String later = "http://ncd.example/quote";
        webView.loadUrl(later);
        // Both callbacks are called by hand to play the later page's load.
        client.onPageStarted(webView, later, null);
        client.onPageFinished(webView, later);
        assertEquals(served("ncd2JS.txt"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aTextThatIsNotAScriptOrNotAUrlLeavesThePageUnloaded() throws Exception {
        // An HTML body is refused as a script and an ftp URL is refused as a URL, each paired with
        // a valid partner file.
        write("jpjsummonJS.txt", "<html>Service unavailable</html>");
        write("jpjsummonURL.txt", served("jpjsummonURL.txt"));
        write("petrolpriceJS.txt", served("petrolpriceJS.txt"));
        write("petrolpriceURL.txt", "ftp://fuel.example/prices");
        open(folder.getRoot(), R.id.nav_jpjsummon);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        reopen(R.id.nav_petrolprice);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webViewPetrolPrice)).getLastLoadedUrl());
    }

    /**
     * Opens the screen, checks that it loads the served URL, then plays the page's part: while the
     * page loads the loading dialog shows and the page is hidden; once it has loaded, the served
     * script runs in it, the dialog closes and the page shows.
     */
    private WebView assertScriptRunsOnThePage(int menuItem, int webViewId, String url, String script) throws Exception {
        open(FILES, menuItem);
        WebView webView = activity.findViewById(webViewId);
        // The screen loads the URL text exactly as read from the file.
        assertEquals(served(url), shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // No real page loads here, so the page callbacks are invoked directly.
        client.onPageStarted(webView, served(url), null);
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());
        // Child 1 of the dialog's layout is the text view placed after the progress bar, as
        // LoadingDialog builds it.
        assertEquals("Loading...", ((TextView) ((ViewGroup) shadowOf(loading).getView()).getChildAt(1)).getText().toString());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        client.onPageFinished(webView, served(url));
        // The script runs through loadUrl, so the last loaded URL equals the served script text.
        assertEquals(served(script), shadowOf(webView).getLastLoadedUrl());
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, webView.getVisibility());
        return webView;
    }

    private void open(File files, int menuItem) throws IOException {
        // A new server on each call, and the previous one is not stopped here, so each test calls
        // open() once.
        server = new ConfigServer(files);
        server.pointIon(RuntimeEnvironment.getApplication());
        activity = AppRun.start();
        AppRun.open(activity, menuItem);
        settle();
    }

    /** Opens a screen again from the menu of the running activity, which fetches anew. */
    private void reopen(int menuItem) {
        AppRun.open(activity, menuItem);
        settle();
    }

    /**
     * Lets Ion's answers come in: a bounded loop of a short sleep and a run of the main looper,
     * until no request of the screen has been pending for a while.
     */
    private void settle() {
        // Pending requests are counted for the group keyed by this activity.
        Ion ion = Ion.getDefault(activity);
        int quiet = 0;
        // At most 250 rounds of 20 ms, about 5 s. The loop stops after 10 quiet rounds in a row,
        // about 200 ms.
        for (int i = 0; i < 250 && quiet < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
            // Runs Ion's callbacks posted to the main thread, which may start further requests.
            ShadowLooper.idleMainLooper();
            quiet = ion.getPendingRequestCount(activity) == 0 ? quiet + 1 : 0;
        }
        // Fails if requests were still pending when the rounds ran out.
        assertEquals(10, quiet);
    }

    private void write(String name, String content) throws IOException {
        // Overwrites any earlier file with the same name.
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String served(String name) throws IOException {
        // Reads the file as UTF-8, the same bytes the server is given.
        return new String(Files.readAllBytes(new File(FILES, name).toPath()), StandardCharsets.UTF_8);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertRows(int table, String... cells) {
        TableLayout layout = activity.findViewById(table);
        // Two cells per row, so the row count is half the number of cells.
        assertEquals(cells.length / 2, layout.getChildCount());
        for (int i = 0; i < cells.length; i++) {
            TableRow row = (TableRow) layout.getChildAt(i / 2);
            // An even index is column 0, the plate; an odd index is column 1, the date.
            assertEquals(cells[i], ((TextView) row.getChildAt(i % 2)).getText().toString());
        }
    }
}
