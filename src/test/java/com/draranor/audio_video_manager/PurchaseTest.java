/*
 * Drives the audio cutter's purchase flow under Robolectric. The first test stores a screen
 * variant in default shared preferences and opens the premium-format prompt from the save-as
 * dialog. It then checks which purchase fragment appears and that, with no products listed, only
 * the retry control is usable. The second test installs PaidPlayStore as a shadow so the purchase
 * query returns hand-signed purchases, and swaps BillingManager.billingKey for a freshly generated
 * RSA public key. It checks that only the purchase signed with that key makes the user SUBSCRIBED.
 * backToFree puts back the user type and key after each test, because both are static and outlive
 * the test.
 */
package com.draranor.audio_video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResult;
import com.android.billingclient.api.QueryPurchasesParams;

import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import app.billing.BillingManager;
import app.billing2.PurchaseFragment;
import app.billing2.YearEndPurchaseFragment;
import billing.ProductItem;
import billing.Purchase2;
import kotlin.coroutines.Continuation;

/** The purchase screens open from a gate; Play Billing is a stand-in that lists nothing and sells nothing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** "Buy now" on the premium-format prompt opens the remote-config variant of the purchase page. */
    @Test
    public void gateOpensThePurchasePageWhichListsNoProductsAndSellsNothing() {
        AudioCutterActivity cutter = (AudioCutterActivity) AdsTest.openTool(AudioCutterActivity.class, ProcessorType.AUDIO_CUTTER);
        // Parallel arrays indexed by the loop: variant 1 expects PurchaseFragment with
        // button_try_again and button_purchase, and variant 2 expects YearEndPurchaseFragment with
        // btn_retry_product_list and btn_continue_purchase.
        int[] variants = {1, 2};
        Class<?>[] pages = {PurchaseFragment.class, YearEndPurchaseFragment.class};
        int[] retries = {R.id.button_try_again, R.id.btn_retry_product_list};
        int[] buys = {R.id.button_purchase, R.id.btn_continue_purchase};
        for (int i = 0; i < variants.length; i++) {
            // commit writes synchronously, so the variant is stored before the prompt's button is
            // tapped.
            PreferenceManager.getDefaultSharedPreferences(cutter).edit()
                    .putInt("acut_new_purchase_screen_variant", variants[i]).commit();
            Dialog prompt = openPremiumFormatPrompt(cutter);
            prompt.findViewById(R.id.btn_go_pro).performClick();
            AdsTest.idle(3);

            Fragment page = cutter.getSupportFragmentManager().findFragmentByTag("PURCHASE_MODULE");
            // Compares exact classes, so a subclass of the expected fragment would fail.
            assertEquals(pages[i], page.getClass());
            View retry = page.requireView().findViewById(retries[i]);
            assertEquals(View.VISIBLE, retry.getVisibility()); // no products: "try again", nothing to buy
            View buy = page.requireView().findViewById(buys[i]);
            // The buy control may be hidden or only disabled; the check fails only when it is both
            // visible and enabled.
            assertFalse(buy.getVisibility() == View.VISIBLE && buy.isEnabled());
            // A retry while the store still lists nothing must leave the page in its retry state.
            retry.performClick();
            AdsTest.idle(3);
            assertEquals(View.VISIBLE, retry.getVisibility());
            ((DialogFragment) page).dismiss();
            AdsTest.idle(1);
        }

        // A purchase attempt finds no product in the store: a message, and the user stays free.
        BillingManager.getInstance().launchPurchase(cutter, new ProductItem("audio_cutter_one_year_premium_sub",
                "Premium", "USD", "$9.99", 9_990_000, 0, 0, false));
        AdsTest.idle(1);
        // Either billing message is accepted; the test does not pin which of the two is shown.
        assertTrue(ShadowToast.getTextOfLatestToast().equals(cutter.getString(R.string.billing_message_online))
                || ShadowToast.getTextOfLatestToast().equals(cutter.getString(R.string.billing_message_offline)));
        assertEquals(User.Type.FREE, User.INSTANCE.getType());
    }

    /**
     * Test code alone sets the billing stand-in to paid: Play reports an owned subscription. Only a purchase signed
     * for the app's licence key passes; then the user is SUBSCRIBED and the premium formats are free.
     */
    @Test
    @Config(shadows = PaidPlayStore.class)
    public void paidStandInMakesTheUserSubscribedAndOpensThePremiumFormats() throws Exception {
        // 2048-bit RSA pair whose public half becomes the app key; its X.509 encoding is Base64'd
        // without line breaks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair appKey = generator.generateKeyPair();
        BillingManager.billingKey = Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP);
        AudioCutterActivity cutter = (AudioCutterActivity) AdsTest.openTool(AudioCutterActivity.class, ProcessorType.AUDIO_CUTTER);

        // Signed with a second, unrelated pair, so the signature cannot verify against the app key
        // and the user must stay FREE.
        PaidPlayStore.owned = List.of(purchase("audio_cutter_one_year_premium_sub", generator.generateKeyPair()));
        refreshPurchases(cutter);
        assertEquals(User.Type.FREE, User.INSTANCE.getType());

        // The same product, now signed with the app key's private half.
        PaidPlayStore.owned = List.of(purchase("audio_cutter_one_year_premium_sub", appKey));
        refreshPurchases(cutter);
        assertEquals(User.Type.SUBSCRIBED, User.INSTANCE.getType());
        // The result screens store consent from this list: the user's purchases, not the products on sale.
        List<?> purchases = (List<?>) BillingManager.getInstance().getPurchasesLiveData(cutter).getValue();
        assertEquals("audio_cutter_one_year_premium_sub", ((Purchase2) purchases.get(0)).getProductId());

        cutter.showOutputFormatDialog("tone", "mp3", ProcessorType.AUDIO_CUTTER, "128");
        AdsTest.idle(1);
        Dialog saveAs = ShadowDialog.getLatestDialog();
        Spinner formats = saveAs.findViewById(R.id.output_format_sp);
        int wav = AdsTest.indexOf(formats, "wav");
        // With a subscription, wav is no longer marked premium in the spinner.
        assertFalse(AdsTest.isPremium(formats, wav));
        formats.setSelection(wav);
        AdsTest.idle(1);
        // Selecting wav raises no new dialog: the latest dialog is still the save-as dialog.
        assertSame(saveAs, ShadowDialog.getLatestDialog()); // no prompt
        assertEquals(wav, formats.getSelectedItemPosition());
    }

    @After
    public void backToFree() {
        // User.INSTANCE and billingKey are static, so without this the next test would start
        // subscribed or with the generated key.
        User.INSTANCE.setType(User.Type.FREE);
        BillingManager.billingKey = LICENCE_KEY;
    }

    /**
     * Captured when the class is initialised, before either test replaces billingKey.
     */
    private static final String LICENCE_KEY = BillingManager.billingKey;

    /** Asks Play for the user's purchases, as the result screens do, and waits until they are stored. */
    private static void refreshPurchases(AudioCutterActivity activity) {
        // The history LiveData is read before the refresh, so a change of its value signals that
        // the refresh has arrived.
        LiveData<?> history = BillingManager.getInstance().getBillingClient(activity).getHistoryLiveData();
        Object before = history.getValue();
        BillingManager.getInstance().refreshPurchases(activity);
        // Compares by reference, up to 40 idle rounds; if the value never changes, the loop ends
        // silently and the caller's assertions fail instead. The extra round lets work triggered
        // by the new value run.
        for (int i = 0; i < 40 && history.getValue() == before; i++) AdsTest.idle(1);
        AdsTest.idle(1);
    }

    private static Purchase purchase(String productId, KeyPair signer) throws Exception {
        // Purchase JSON built by hand with the product id inserted unescaped; the token is derived
        // from the id, so each product gets its own token.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.draranor.audio_video_manager\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1,\"purchaseState\":1,\"purchaseToken\":\"token-" + productId
                + "\",\"autoRenewing\":true,\"acknowledged\":true}";
        // SHA1withRSA over the JSON's bytes; the JSON is ASCII, so the default charset does not
        // change them. The Base64 signature is passed with the exact same JSON string to Purchase.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(json.getBytes());
        return new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    /** The billing stand-in, paid: the purchase query answers with the purchases set here. */
    @Implements(className = "com.android.billingclient.api.BillingClientKotlinKt")
    public static class PaidPlayStore {
        /**
         * Static so a test can set it before each refresh; it starts empty.
         */
        static List<Purchase> owned = List.of();

        /**
         * Replaces the Kotlin suspend extension, compiled as a static method taking a
         * Continuation; returning the result directly means the call completes without suspending.
         */
        @Implementation
        protected static Object queryPurchasesAsync(BillingClient client, QueryPurchasesParams params,
                                                    Continuation<?> continuation) throws Exception {
            // BillingResult is built through its declared int constructor via reflection, made
            // accessible before use.
            Constructor<BillingResult> ok = BillingResult.class.getDeclaredConstructor(int.class);
            ok.setAccessible(true);
            return new PurchasesResult(ok.newInstance(BillingClient.BillingResponseCode.OK), owned);
        }
    }

    /**
     * Package-visible so other test classes can reach the prompt. A free user selecting wav
     * triggers the premium prompt, which is then the latest dialog returned.
     */
    static Dialog openPremiumFormatPrompt(AudioCutterActivity cutter) {
        cutter.showOutputFormatDialog("tone", "mp3", ProcessorType.AUDIO_CUTTER, "128");
        AdsTest.idle(1);
        Spinner formats = ShadowDialog.getLatestDialog().findViewById(R.id.output_format_sp);
        formats.setSelection(AdsTest.indexOf(formats, "wav"));
        AdsTest.idle(1);
        return ShadowDialog.getLatestDialog();
    }
}
