/*
 * Ticket form with problem, name and email fields plus a three-column grid of image attachments.
 * The submit action is enabled only while problem and name are non-empty after trimming.
 * Submitting runs the upload in an AsyncTask behind a loading dialog; on success it records
 * tickets in the cache and moves to the chat screen. onStart either prefills the form from a
 * propertiesString extra or restores the cached name and email, then refreshes the submit state.
 * Album picks return through onActivityResult and the album permission through
 * onRequestPermissionsResult.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.teldevo.support.R;

import altenor.obfuscated.adapter.AttachmentAdapter;
import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.dialog.LoadingDialog;
import altenor.obfuscated.dialog.MessageDialog;
import altenor.obfuscated.database.EventTracker;
import altenor.obfuscated.input.SearchKeyListener;
import altenor.obfuscated.task.SubmitTicketTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends BaseActivity {

    private EditText problemInput;
    private EditText emailInput;
    private EditText nameInput;
    private RecyclerView attachmentList;
    private AttachmentAdapter attachmentAdapter;
    /**
     * Read from the cache in onStart only when no propertiesString extra is present; used at
     * submit when the typed name or email is empty.
     */
    private String savedName;
    private String savedEmail;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a form already on top of the stack instead of stacking a
     * second one.
     */
    public static void open(Activity context) {
        Intent intent = new Intent(context, TicketActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initViews() {
        problemInput = (EditText) findViewById(R.id.dk__ticket_problem_input);
        emailInput = (EditText) findViewById(R.id.dk__ticket_email_input);
        nameInput = (EditText) findViewById(R.id.dk__ticket_name_input);
        attachmentList = (RecyclerView) findViewById(R.id.dk__ticket_recycler_view);
        problemInput.setOnKeyListener(new SearchKeyListener((this)));
        emailInput.setOnKeyListener(new SearchKeyListener(this));
        nameInput.setOnKeyListener(new SearchKeyListener(this));
        // Only the problem and name fields are watched, because the email does not affect whether
        // submit is enabled.
        problemInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
        attachmentAdapter = new AttachmentAdapter(this);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    /**
     * Returns early before the menu exists, since submitMenuItem and actionIcon are set in
     * onCreateOptionsMenu. A problem of "x" with a name of "  " gives a disabled button, because
     * the name trims to empty.
     */
    private void updateSubmitButton() {
        if (submitMenuItem == null || actionIcon == null) {
            return;
        }

        final String problem = problemInput.getText().toString().trim();
        final String name = nameInput.getText().toString().trim();

        if (!TextUtils.isEmpty(problem) && !TextUtils.isEmpty(name)) {
            actionIcon.setImageResource(R.drawable.dk__btn_commit_enabled);
            submitMenuItem.getActionView().setEnabled(true);
        } else {
            actionIcon.setImageResource(R.drawable.dk__btn_commit_disabled);
            submitMenuItem.getActionView().setEnabled(false);
        }
    }

    @Override
    protected boolean hasChatAction() {
        return false;
    }

    @Override
    protected boolean hasSubmitAction() {
        return true;
    }

    @Override
    protected void onSubmitClicked() {
        AsyncTask<String, Void, Boolean> submitTicketTask = new AsyncTask<String, Void, Boolean>() {
            // Shown in onPreExecute and dismissed in onPostExecute; any exception from dismiss is
            // caught so the result is still handled.
            private final LoadingDialog loadingDialog = LoadingDialog.newInstance(null);

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    EventTracker.getInstance()
                        .track(new JSONObject().put("name", "user.clicked.start_new_chat_after_form_completion"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty typed name or email falls back to the cached value, which can itself be
                // null. The params order must match execute: name, email, problem.
                String name = params[0].length() > 0 ? params[0] : savedName;
                String email = params[1].length() > 0 ? params[1] : savedEmail;
                String problem = params[2];
                SubmitTicketTask task =
                    new SubmitTicketTask(getApplicationContext(), name, email, problem, attachmentAdapter.getImages());
                boolean success = false;
                // Any exception from the upload counts as a failed submit.
                try {
                    success = task.submitTicket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success sets both cache flags, so a later startChat opens chat directly, and
                // closes this form. Failure shows the message dialog only while the activity is
                // not finishing.
                if (success) {
                    CacheManager.getInstance().putBoolean("has_tickets", true);
                    CacheManager.getInstance().putBoolean("has_ongoing_ticket", true);
                    ChatActivity.startChatActivity(TicketActivity.this);
                    finish();
                } else if (!isFinishing()) {
                    MessageDialog.newInstance(null)
                        .show(getSupportFragmentManager(), TicketActivity.class.getSimpleName());
                }
            }

            @Override
            protected void onPreExecute() {
                loadingDialog.show(getSupportFragmentManager(), TicketActivity.class.getSimpleName());
            }
        };
        // Trimmed here, so the background task's length checks see trimmed text.
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String problem = problemInput.getText().toString().trim();
        submitTicketTask.execute(name, email, problem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 101 with RESULT_OK, the returned image URI is added to the attachment
        // grid.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            final Uri imageUri = data.getData();
            attachmentAdapter.addImage(imageUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_ticket);
        setTitle(R.string.dk__title_submit_ticket);
        setupToolbar();
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) { // permission request for opening the album
            // Only the first grant result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                attachmentAdapter.openAlbum();
            } else {
                Toast.makeText(this, R.string.dk__failed_to_open_album, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        String propertiesString = intent.getStringExtra("propertiesString");
        // With a propertiesString extra, the problem field gets a purchase-problem heading and
        // sentence followed by that string, and the name field gets the string itself.
        // formPrefilled stops later onStart calls from overwriting the user's edits.
        if (!TextUtils.isEmpty(propertiesString)) {

            String textStr =
                "【" + this.getResources().getString(R.string.PurchaseProblems) + "】" + "\n" + this.getResources()
                    .getString(R.string.I_am_having_problems_with_a_purchase) + "." + "\n" + propertiesString;
            if (!formPrefilled) {
                problemInput.setText(textStr);
                nameInput.setText(propertiesString);
            }
            formPrefilled = true;
        } else {
            // Without the extra, cached name and email fill only fields that are still empty.
            final CacheManager cacheManager = CacheManager.getInstance();
            savedName = cacheManager.getString("name");
            if (TextUtils.isEmpty(nameInput.getText().toString()) && !TextUtils.isEmpty(savedName)) {
                nameInput.setText(savedName);
            }

            savedEmail = cacheManager.getString("email");
            if (TextUtils.isEmpty(emailInput.getText().toString()) && !TextUtils.isEmpty(savedEmail)) {
                emailInput.setText(savedEmail);
            }
        }
        try {
            EventTracker.getInstance().track(new JSONObject().put("name", "user.viewed.ticket_form"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on each start so the submit state matches any text set above; before the menu
        // exists it returns without effect.
        updateSubmitButton();
    }
}
