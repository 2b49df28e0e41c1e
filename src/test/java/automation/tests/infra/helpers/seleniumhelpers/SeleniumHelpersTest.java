/*
 * Drives a headless Chrome against a small local HTML page to test the JavaScript helpers and
 * element checks. One browser and its chromedriver service are started for the whole class and
 * shut down after it. The page is reloaded before each test, so scroll position, focus and click
 * counters start fresh. Results are read back through small scripts that return window or document
 * state.
 */
package automation.tests.infra.helpers.seleniumhelpers;

import automation.tests.infra.helpers.javascripthelpers.JavascriptExecutors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SeleniumHelpersTest {

    /**
     * Each element covers one case. The js button counts clicks in window.jsClicks, and the hidden
     * and disabled buttons must not count as clickable. The 3000px spacer pushes far below the
     * 800px-high window, and far stores event.isTrusted, which is true only for a click the
     * browser itself generated.
     */
    private static final String PAGE = "<html><body><p>Welcome</p>"
            + "<input id='name'>"
            + "<button id='js' onclick='window.jsClicks = (window.jsClicks || 0) + 1'>JS</button>"
            + "<button id='hidden' style='display:none'>Hidden</button>"
            + "<button id='disabled' disabled>Disabled</button>"
            + "<div style='height:3000px'></div>"
            + "<button id='far' onclick='window.farClick = event.isTrusted'>Far</button>"
            + "</body></html>";

    @TempDir
    static Path dir;
    private static ChromeDriverService service;
    private static WebDriver driver;
    private static String pageUrl;

    /**
     * The chromedriver path is fixed to /usr/bin, and the profile directory lives in the temp dir,
     * so no state is shared with other Chrome runs.
     */
    @BeforeAll
    static void startDriver() throws Exception {
        Path page = dir.resolve("page.html");
        Files.write(page, PAGE.getBytes(StandardCharsets.UTF_8));
        pageUrl = page.toUri().toString();

        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        ChromeOptions options = new ChromeOptions();
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                "--disable-quic", "--no-first-run", "--disable-background-networking",
                "--disable-component-update", "--disable-sync", "--window-size=1280,800",
                "--user-data-dir=" + Files.createDirectory(dir.resolve("profile")));
        service = new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).usingAnyFreePort().build();
        service.start();
        // If the browser fails to start, the service is stopped before rethrowing, so its process
        // does not outlive the tests.
        try {
            driver = new ChromeDriver(service, options);
        } catch (RuntimeException e) {
            service.stop();
            throw e;
        }
    }

    @AfterAll
    static void stopDriver() {
        // The driver stays null when its construction failed.
        if (driver != null) {
            driver.quit();
        }
        service.stop();
    }

    @BeforeEach
    void openPage() {
        driver.get(pageUrl);
    }

    private static Object script(String script) {
        return ((JavascriptExecutor) driver).executeScript(script);
    }

    @Test
    void scrollElementIntoViewMovesWindow() {
        JavascriptExecutors.scrollElementIntoView(driver, driver.findElement(By.id("far")));
        // The spacer is 3000px tall, so reaching far requires scrolling past 2000px.
        assertTrue(((Number) script("return window.scrollY")).intValue() > 2000);
    }

    @Test
    void clickElementWithJavaScriptRunsOnclick() {
        JavascriptExecutors.clickElementWithJavaScript(driver, driver.findElement(By.id("js")));
        // Whole numbers come back from executeScript as Long, hence 1L.
        assertEquals(1L, script("return window.jsClicks"));
    }

    @Test
    void focusElementMakesItActive() {
        JavascriptExecutors.focusElement(driver, driver.findElement(By.id("name")));
        assertEquals("name", script("return document.activeElement.id"));
    }

    @Test
    void scrollIntoViewMoveFocusAndClickClicksNatively() throws Exception {
        JavascriptExecutors.scrollIntoViewMoveFocusAndClick(driver, driver.findElement(By.id("far")));
        // A value of true shows a trusted, native click rather than a scripted one.
        assertEquals(true, script("return window.farClick"));
    }

    @Test
    void isClickableOnlyForVisibleEnabledButton() {
        assertTrue(ElementsStatus.isClickable(driver.findElement(By.id("js")), driver));
        assertFalse(ElementsStatus.isClickable(driver.findElement(By.id("hidden")), driver));
        assertFalse(ElementsStatus.isClickable(driver.findElement(By.id("disabled")), driver));
    }

    @Test
    void pageLoadConditionIsMetOnLoadedPage() {
        // Waits up to 10 seconds for the page-load condition.
        assertTrue(new WebDriverWait(driver, 10).until(CreateExpectedConditions.getPageLoadExpectedCondition()));
    }

    @Test
    void textPresentedInPageSourceMatchesPresentText() {
        String pageSource = driver.getPageSource();
        // Welcome is in the page's paragraph, and Goodbye appears nowhere.
        assertTrue(CreateExpectedConditions.textPresentedInPageSource(pageSource, "Welcome").apply(driver));
        assertFalse(CreateExpectedConditions.textPresentedInPageSource(pageSource, "Goodbye").apply(driver));
    }
}
