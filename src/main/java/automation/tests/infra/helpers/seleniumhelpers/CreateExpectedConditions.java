package automation.tests.infra.helpers.seleniumhelpers;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;

public class CreateExpectedConditions {

    public static ExpectedCondition<Boolean> getPageLoadExpectedCondition() 
    { 
        return new ExpectedCondition<Boolean>() { 
            @Override
            public @Nullable Boolean apply(@Nullable WebDriver driver) 
            { 
                // Returns true only when the document has fully loaded, not during "interactive".
                return ((JavascriptExecutor)driver).executeScript("return document.readyState")
                       .equals("complete"); 
            } 
        };
    }

    /**
     * Both strings are fixed when the condition is made, so each check gives the same result. It
     * is true when the page source contains the text.
     */
    public static ExpectedCondition<Boolean> textPresentedInPageSource (final String pageSourceText, final String expectedText){
        return new ExpectedCondition<Boolean>() {
            @Nullable
            @Override
            public Boolean apply(@Nullable WebDriver input) {
                return pageSourceText.contains(expectedText);
            }
        };
    }

}
