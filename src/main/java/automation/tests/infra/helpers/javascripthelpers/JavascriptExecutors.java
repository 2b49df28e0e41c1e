/*
 * Drives an element through small scripts run by the browser: scrolling to it, clicking it, or
 * focusing it, each followed by a fixed half-second pause. scrollIntoViewMoveFocusAndClick chains
 * the scroll and the focus, then makes a native WebDriver click.
 */
package automation.tests.infra.helpers.javascripthelpers;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class JavascriptExecutors {

    /**
     * scrollIntoView(true) aligns the element's top with the top of the visible area.
     */
    public static void scrollElementIntoView(WebDriver driver, WebElement webElement)
    {
        ((JavascriptExecutor)driver).executeScript("arguments[0].scrollIntoView(true);",webElement);
        // If the pause is interrupted, the stack trace is printed and the method returns early
        // instead of throwing.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void clickElementWithJavaScript(WebDriver driver, WebElement webElement){
        ((JavascriptExecutor)driver).executeScript("arguments[0].click();", webElement);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public static void focusElement(WebDriver driver, WebElement webElement){

        ((JavascriptExecutor)driver).executeScript("arguments[0].focus();",webElement);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void scrollIntoViewMoveFocusAndClick(WebDriver driver, WebElement webElement) throws InterruptedException {
        JavascriptExecutors.scrollElementIntoView(driver, webElement);
        JavascriptExecutors.focusElement(driver, webElement);
        // Unlike clickElementWithJavaScript, this is a native click. Here an interrupted pause
        // propagates to the caller.
        webElement.click();
        Thread.sleep(500);

    }
}
