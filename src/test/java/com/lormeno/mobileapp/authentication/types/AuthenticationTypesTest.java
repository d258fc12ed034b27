/*
 * Checks how each authentication type judges the server's sign-in answer, and what it stores when
 * it accepts one. The `answer` helper builds the type through the factory and feeds it one JSON
 * answer with the shared button. The test then reads the outcome from `isAuthenticated`, from the
 * button's enabled state, and from `AuthenticationManager`. Stored sign-in state lives in the
 * app's storage rather than in the object, so it carries over from one `answer` call to the next
 * within a test.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sign-in answer rules of each authentication type, reached as AuthenticationModule reaches
 * them: the factory builds the type named by the module's authType, and the server's JSON answer is
 * handed to onAuthenticationResponse with the submit button.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTypesTest {

    private Activity mActivity;
    private View mButton;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mButton = new View(mActivity);
        // The button starts disabled, as it is right after a submit. A failed answer turns it back
        // on so the user can try again, and a successful one leaves it off.
        mButton.setEnabled(false);
    }

    private Authentication answer(String authType, String json) throws Exception {
        // Each call builds a fresh object, so `isAuthenticated` reflects only this answer.
        // Anything the answer stored through `AuthenticationManager` stays in place for later
        // calls.
        Authentication auth = AuthenticationTypeFactory.getAuthentication(mActivity, null, false, false, authType, "token", null);
        auth.onAuthenticationResponse(new JSONObject(json), mButton);
        return auth;
    }

    @Test
    public void theFactoryPicksTheSchemeByTheExactTypeName() {
        // The factory matches the type name exactly, including its case.
        assertEquals(TokenAuthentication.class, AuthenticationTypeFactory.getAuthentication(mActivity, null, true, false, "Token", "", null).getClass());
        assertEquals(ActivationAuthentication.class, AuthenticationTypeFactory.getAuthentication(mActivity, null, true, false, "Activation", "", null).getClass());
        assertEquals(OauthAuthentication.class, AuthenticationTypeFactory.getAuthentication(mActivity, null, true, false, "OAuth", "", null).getClass());
        assertEquals(SessionAuthentication.class, AuthenticationTypeFactory.getAuthentication(mActivity, null, true, false, "Session", "", null).getClass());
        // Lower-case "token" matches none of the names above, so it gets the session type.
        assertEquals(SessionAuthentication.class, AuthenticationTypeFactory.getAuthentication(mActivity, null, true, false, "token", "", null).getClass());
    }

    @Test
    public void tokenSignInNeedsSuccessAndATokenAndThenStoresIt() throws Exception {
        // A success flag without a token is refused, and the content URL stays as it was because
        // no token was stored.
        Authentication failed = answer("Token", "{\"success\":1}");
        assertFalse(failed.isAuthenticated());
        assertTrue("the button is enabled again for another try", mButton.isEnabled());
        assertEquals("u", AuthenticationManager.addTokenToContentUrl(mActivity, "u"));
        // A token alone is not enough when success is 0.
        assertFalse(answer("Token", "{\"success\":0,\"token\":\"t0\"}").isAuthenticated());

        mButton.setEnabled(false);
        // Key names are matched regardless of case, and "1" as a string counts as success. The
        // stored token "t1" is then appended to content URLs, so "u" becomes "u?token=t1".
        Authentication auth = answer("Token", "{\"SUCCESS\":\"1\",\"Token\":\"t1\"}");
        assertTrue(auth.isAuthenticated());
        assertFalse("no second submit after success", mButton.isEnabled());
        assertEquals("u?token=t1", AuthenticationManager.addTokenToContentUrl(mActivity, "u"));
        // Storing the token also starts the session timer, so no new sign-in is needed straight
        // away.
        assertFalse("the session timer runs from the sign-in",
                AuthenticationManager.needsAuthentication(mActivity, "Token", true));
    }

    @Test
    public void activationSignInStoresTheActivationOnlyOnSuccess() throws Exception {
        assertFalse(answer("Activation", "{\"success\":false}").isAuthenticated());
        // The activation type reads only the success field, so a status of SUCCESS does not count.
        assertFalse(answer("Activation", "{\"status\":\"SUCCESS\"}").isAuthenticated());
        assertTrue(AuthenticationManager.needsAuthentication(mActivity, "Activation", true));

        assertTrue(answer("Activation", "{\"success\":true}").isAuthenticated());
        assertFalse(AuthenticationManager.needsAuthentication(mActivity, "Activation", true));

        // The string "0" is a failure, but it does not clear the activation stored by the previous
        // answer.
        assertFalse("a later failure leaves the activation", answer("Activation", "{\"success\":\"0\"}").isAuthenticated());
        assertFalse(AuthenticationManager.needsAuthentication(mActivity, "Activation", true));
    }

    @Test
    public void sessionSignInGoesByTheStatusInAnyCase() throws Exception {
        // The session type compares the status value without regard to case, and finds the status
        // key in any case.
        assertTrue(answer("Session", "{\"Status\":\"success\"}").isAuthenticated());
        // For sessions only the status counts: a success field of 1 cannot outweigh a failed
        // status.
        assertFalse(answer("Session", "{\"status\":\"FAILED\",\"success\":1}").isAuthenticated());
        assertFalse(answer("Session", "{\"status\":null}").isAuthenticated());
    }
}
