/*
 * Turns a dialog button press into a bug report for the current question. When the network is up,
 * the listener builds an email body from the screen title, the question details and the configured
 * issue type, then opens a mail app chooser. A toast shows when there is no network or no mail app
 * can take the email, and the dialog is dismissed in every case.
 */
package app.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.text.StringHelper;

import com.melvania.english.R;
import com.examsnet.commonlibrary.KConstants;

public final class BugReportListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Used for the network check and the toast, and also to read resources and the title view, so
     * its layout must hold a TextView with id appTitle.
     */
    public final AppCompatActivity activity;
    /**
     * Expected as "id~number". A null value throws at the split in sendReport.
     */
    public final String questionInfo;

    public BugReportListener(AppCompatActivity activity, String questionInfo) {

        this.activity = activity;
        this.questionInfo = questionInfo;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        String message;

        if(NetworkUtils.isNetworkAvailable(this.activity)) {

            message = sendReport(this.activity, this.questionInfo);

        } else {

            message = "Network Not Available";

        }

        // Null means the chooser was started, so nothing is shown.
        if (message != null) {
            Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        }

        // Runs after any toast and whatever the outcome, so the dialog never stays open.
        dialogInterface.dismiss();

    }

    // Returns null when the mail chooser was opened, otherwise the message to show.
    private String sendReport(final AppCompatActivity activity, String questionInfo) {
        String message = null;

        // KConstants.BUG_TYPE indexes this array twice, for the body and the subject, so it must
        // be within the array's bounds.
        String[] bugs = activity.getResources().getStringArray(R.array.bug_type_array);

        StringBuffer body = new StringBuffer();

        body.append("Hi Developers,\n\n We found an issue in the following question please verify and fix\n\n");

        body.append(StringHelper.startBuilder("Test Name : ").append(((TextView) activity.findViewById(R.id.appTitle)).getText())
                .append("\n").toString());

        // Example: "482~7" splits to ["482","7"], giving question number 7 and id 482. Plain
        // "482", or "482~" whose trailing empty part split drops, has length 1, so both lines are
        // skipped.
        if (questionInfo.split("~").length > 1) {

            body.append(StringHelper.startBuilder("Question Number : ").append(questionInfo.split("~")[1])
                    .append("\n").toString());

            body.append("Question id : " + questionInfo.split("~")[0] + "\n");

        }

        body.append(StringHelper.startBuilder("Issue Type : ").append(bugs[KConstants.BUG_TYPE]).append("\n").toString());

        body.append("\n\n Thanks in Advance");

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                KConstants.BUG_REPORT_EMAIL});
        emailIntent
                .putExtra(
                        android.content.Intent.EXTRA_SUBJECT,
                        activity.getResources().getString(R.string.app_name)
                                + " - "
                                + bugs[KConstants.BUG_TYPE]);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                body.toString());

        // The chooser wraps the intent. If no activity can handle it, the caught exception becomes
        // the message returned to onClick.
        try {
            activity.startActivity(Intent.createChooser(emailIntent,
                    "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            message = "There are no email clients installed.";
        }
        return message;
    }
}
