/*
 * Builds non-cancelable alert dialogs for account and Facebook-link situations, with their buttons
 * made in code rather than from a layout. Each public show method passes a title, a message and an
 * array of buttons to showDialog. showDialog stacks the buttons in a vertical LinearLayout, shows
 * the dialog, then tags every button with that dialog so its click handler can dismiss it. OK
 * buttons start SdkProtocolActivity with a resultCode extra and the caller's requestCode. The
 * other buttons pass the same activity, fragment and requestCode on to PassManager.
 */
package fr.evrenex.cansso.sdkandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.webview.actions.SdkProtocolActivity;

/**
 * Every method is static, so the only shared state is CURRENT_ALERT_DIALOG, which each call to
 * showDialog overwrites.
 */
public class PassAlertDialog {

	/**
	 * Holds the last dialog shown. Showing another one replaces this reference; each button handler
	 * dismisses the dialog its own button belongs to.
	 */
	protected static AlertDialog CURRENT_ALERT_DIALOG;

	/**
	 * The message inserts the address returned by PassManager.getEmail. This is the only alert
	 * with three buttons: resend the e-mail, change the address, and OK, which carries
	 * ResultCode.ACTIVATION_ALERT_OK.
	 */
	public static void showInactiveAccountAlert(final Activity parentActivity, final Fragment fragment, final int requestCode) {
		/**********************************************************************************************/
		// Création de l'AlertDialog spécifique "Compte non activé"
		/**********************************************************************************************/
		showDialog(parentActivity,
		           "Votre compte n'est pas activé",
		            "Lors de votre inscription, un e-mail d'activation de votre compte vous a été envoyé à l'adresse "+PassManager.getEmail(parentActivity)+".",
	                new Button[] {
                        sendActivationButton(parentActivity, fragment, requestCode),
                        modifyEmailButton(parentActivity, fragment, requestCode),
                        okButton(parentActivity, fragment, requestCode, ResultCode.ACTIVATION_ALERT_OK)
                                      }
		);
	}

    /**
     * A single OK button forwards result code 2052, the same literal passed by the remaining
     * single-button alerts in this class.
     */
    public static void showBlockedAccountAlert(final Activity parentActivity, final Fragment fragment, final int requestCode) {
        /*************************************************************************************************/
        // Création de l'AlertDialog spécifique "Compte bloqué"
        /*************************************************************************************************/
        showDialog(parentActivity,
		           "Compte bloqué",
                   "En raison d'un grand nombre de tentatives erronées, votre compte NOVA est bloqué pour 24 heures.\nPour le débloquer, vous pouvez procéder à la réinitialisation de de votre mot de passe.",
                   new Button[] {
                       okButton(parentActivity, fragment, requestCode, 2052)
                                 }
        );
    }

    /**
     * Shares its title with the inactive-account alert, but offers only OK and reports 2052
     * instead of ACTIVATION_ALERT_OK.
     */
    public static void showSendActivationErrorAlert(final Activity parentActivity, final Fragment fragment, final int requestCode) {
        showDialog(parentActivity,
                   "Votre compte n'est pas activé",
                   "L'envoi de l'e-mail vous permettant de poursuivre a échoué. Veuillez réessayer ultérieurement.",
                   new Button[] {
                           okButton(parentActivity, fragment, requestCode, 2052)
                                 }
        );
    }

    /**
     * Informational alert with one button; OK reports 2052.
     */
    public static void showFacebookLinkInfo(final Activity parentActivity, final Fragment fragment, final int requestCode) {
        /*************************************************************************************************/
        // Alerte d'association du compte Facebook
        /*************************************************************************************************/
        showDialog(parentActivity,
                "Information",
                "Votre compte Facebook a bien été associé à votre Compte NOVA.",
                new Button[] {
                        okButton(parentActivity, fragment, requestCode, 2052)
                }
        );
    }

    /**
     * The three sentences are joined with newlines so they show on separate lines; OK reports
     * 2052.
     */
    public static void showFacebookCreateAccountInfo(final Activity parentActivity, final Fragment fragment, final int requestCode) {
        /*************************************************************************************************/
        // Alerte de création de compte réussie
        /*************************************************************************************************/
        showDialog(parentActivity,
		            "Information",
		            "Votre Compte NOVA a été créé avec succès.\n" +
		            "Merci d'avoir créé votre compte.\n" +
		            "Votre compte Facebook a bien été associé à votre Compte NOVA.",
                    new Button[] {
                            okButton(parentActivity, fragment, requestCode, 2052)
                                 }
		);
    }

    /* MÉTHODES PRIVÉES */

    private static void showDialog(Activity parentActivity, String title, String message, Button[] buttons) {
        // Création du Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        // Ajout des boutons
        LinearLayout linearLayout = new LinearLayout(parentActivity);
        // The layout is set on the builder before it gets any children; the builder holds a
        // reference to it, so the buttons added afterwards still appear.
        builder.setView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Buttons are added in array order, so the first element is shown at the top.
        for (Button button: buttons) {
            linearLayout.addView(button);
        }
        // Affichage de l'AlertDialog.Builder
        CURRENT_ALERT_DIALOG = builder.show();
        // The dialog exists only once show() returns, so the tags are set here. Each handler reads
        // its tag back with v.getTag() and casts it to AlertDialog to dismiss the dialog its own
        // button belongs to.
        for (Button button: buttons) {
            button.setTag(CURRENT_ALERT_DIALOG);
        }
    }

    /**
     * resultCode is captured by the listener and sent as the "resultCode" extra, so
     * SdkProtocolActivity can tell which alert was confirmed.
     */
    private static Button okButton(final Activity parentActivity, final Fragment fragment, final int requestCode, final int resultCode) {
        return makeButton("OK", parentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On ferme l'alerte
                ((AlertDialog) v.getTag()).dismiss();
                // On instancie l'intent
                Intent intent = new Intent(parentActivity, SdkProtocolActivity.class);
                // On ajoute la resultCode pour avoir le message d'alerte suivant la cause
                intent.putExtra("resultCode", resultCode);
                // Lancement du SdkProtocolActivity
                if (fragment != null) {
                    // When a fragment is given, the result comes back to that fragment's
                    // onActivityResult with the caller's requestCode.
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    // Without a fragment the activity starts it, so the result returns to the
                    // activity instead.
                    parentActivity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * Dismisses the alert first, then hands over to PassManager.displayChangeEmailView with the
     * original fragment and requestCode.
     */
    private static Button modifyEmailButton(final Activity parentActivity, final Fragment fragment, final int requestCode) {
        return makeButton("Modifier l'adresse e-mail", parentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On ferme l'alerte
                ((AlertDialog) v.getTag()).dismiss();
                // Affichage de la vue "Changer de E-mail"
                PassManager.displayChangeEmailView(parentActivity, fragment, requestCode);
            }
        });
    }

    /**
     * Dismisses the alert, then calls PassManager.displaySendActivation with the same fragment and
     * requestCode.
     */
    private static Button sendActivationButton(final Activity parentActivity, final Fragment fragment, final int requestCode) {
        return makeButton("Renvoyer l'e-mail", parentActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On ferme l'alerte
                ((AlertDialog) v.getTag()).dismiss();
                // Renvoi de l'e-mail
                PassManager.displaySendActivation(parentActivity, fragment, requestCode);
            }
        });
    }

    /**
     * The activity is used as the button's context. Only the text and listener are set here; the
     * dialog tag is added later by showDialog.
     */
    private static Button makeButton(String text, Activity parentActivity, View.OnClickListener onClickListener) {
        Button button = new Button(parentActivity);
        button.setText(text);
        button.setOnClickListener(onClickListener);
        return button;
    }
}
