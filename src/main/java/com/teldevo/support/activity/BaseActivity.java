/*
 * Base for the support screens. It wraps the activity context in the configured locale and applies
 * the configured orientation before creation. It builds a toolbar menu whose chat, mail and submit
 * actions are switched on by each subclass through hasChatAction and hasSubmitAction. Menu taps
 * arrive in onOptionsItemSelected, which hands off to the onChatClicked and onSubmitClicked hooks
 * or builds a mail intent. Only while resumed, it installs its crash handler as the default
 * uncaught-exception handler and listens for new messages to keep the chat badge current; onPause
 * undoes both.
 */
package com.teldevo.support.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.Support;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.crash.ActivityCrashHandler;
import altenor.obfuscated.database.EventTracker;
import altenor.obfuscated.util.DeviceInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    protected MenuItem chatMenuItem;
    protected MenuItem submitMenuItem;
    protected MenuItem mailMenuItem;
    protected TextView unreadBadge;
    protected ImageView actionIcon;
    /**
     * Created once per activity; each onResume gives it, through setNextHandler, the handler that
     * was the default just before this activity resumed.
     */
    private ActivityCrashHandler crashHandler = new ActivityCrashHandler(this);
    /**
     * Holds the default handler seen in onResume so onPause can put it back; it is null until the
     * first resume.
     */
    private Thread.UncaughtExceptionHandler previousExceptionHandler;
    /**
     * Read only in onCreateOptionsMenu to choose whether the submit action starts enabled or
     * disabled.
     */
    public boolean formPrefilled = false ;

    /**
     * The unread list passed in is ignored because the badge re-reads the count itself; registered
     * only between onResume and onPause.
     */
    private final Support.NewMessageListener messageListener = new Support.NewMessageListener() {
        @Override
        public void onUnreadMessagesUpdate(List<Support.Message> unreadMessage) {
            refreshUnreadBadge();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // On API 24 and later the configured locale replaces the locale list by attaching a
        // context built from the modified configuration; below that the base context is attached
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Configuration configuration = newBase.getResources().getConfiguration();
            configuration.setLocale(Support.getConfig().locale);
            configuration.setLocales(new LocaleList(Support.getConfig().locale));
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    protected abstract boolean hasChatAction();

    protected abstract boolean hasSubmitAction();

    /**
     * Does nothing until the menu has been built with a chat action, since unreadBadge is only
     * assigned there. A zero count hides the badge, and counts above nine are capped, so 12 shows
     * as "9+".
     */
    protected void refreshUnreadBadge() {
        if (unreadBadge != null) {
            final int unreadCount = Support.getUnreadMessageCount();
            if (unreadCount == 0) {
                unreadBadge.setVisibility(View.GONE);
            } else {
                unreadBadge.setText(unreadCount > 9 ? "9+" : String.valueOf(unreadCount));
                unreadBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty hook; only subclasses whose hasSubmitAction returns true need to override it.
     */
    protected void onSubmitClicked() {
    }

    protected void onChatClicked() {
        startChat();
    }

    /**
     * Call only after setContentView with a layout holding this toolbar id, or getSupportActionBar
     * will be null. Below Lollipop a custom back icon replaces the default indicator.
     */
    protected void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.dk__home_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.dk__icon_back_button);
        }
    }

    /**
     * Chooses by the cached has_tickets flag: with earlier tickets the chat opens directly,
     * otherwise the tap is tracked and the ticket form opens. TicketActivity sets this flag after
     * a successful submit.
     */
    public void startChat() {
        final CacheManager cacheManager = CacheManager.getInstance();
        if (cacheManager.getBoolean("has_tickets")) {
            ChatActivity.startChatActivity(this);
        } else {
            // A JSONException here only skips tracking; the ticket form still opens.
            try {
                EventTracker.getInstance()
                    .track(new JSONObject().put("name", "user.clicked.top_chat"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TicketActivity.open(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The configured mode goes straight to setRequestedOrientation, so it has to hold one of
        // the ActivityInfo orientation constants.
        int mode = Support.getConfig().mode;
        setRequestedOrientation(mode);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // One menu resource holds the chat, submit and mail items; each is hidden unless this
        // activity's flags and locale call for it.
        getMenuInflater().inflate(R.menu.dk__home_actionbar_menu, menu);
        chatMenuItem = menu.findItem(R.id.dk__action_home_chat);
        // The chat item uses a custom action view, so its click is forwarded through
        // performIdentifierAction to reach onOptionsItemSelected like a plain item.
        if (hasChatAction()) {
            unreadBadge = (TextView) chatMenuItem.getActionView().findViewById(R.id.dk__chat_unread_count);
            chatMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.performIdentifierAction(chatMenuItem.getItemId(), 0);
                }
            });
            refreshUnreadBadge();
        } else {
            chatMenuItem.setVisible(false);
        }
        submitMenuItem = menu.findItem(R.id.dk__action_submit_ticket);
        mailMenuItem = menu.findItem(R.id.dk__action_send_mail);
        Locale locale = Support.getConfig().locale;
        // The mail item shows only for a Japanese locale with chat enabled, and it then replaces
        // the chat item; every other case hides it.
        if(Locale.JAPAN.getLanguage().equals(locale.getLanguage())){
            if (hasChatAction()) {
                // actionIcon may be reassigned below when the submit action is present too.
                actionIcon = (ImageView) mailMenuItem.getActionView().findViewById(R.id.dk__chat_icon_sendmail);
                mailMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menu.performIdentifierAction(mailMenuItem.getItemId(), 1);
                    }
                });
                chatMenuItem.setVisible(false);
            } else {
               mailMenuItem.setVisible(false);
            }
        }else {
          mailMenuItem.setVisible(false);
        }


        // The initial enabled or disabled commit icon comes from formPrefilled; TicketActivity
        // later changes both through the same actionIcon and action view.
        if (hasSubmitAction()) {
            actionIcon = (ImageView) submitMenuItem.getActionView().findViewById(R.id.dk__commit_icon);
            submitMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.performIdentifierAction(submitMenuItem.getItemId(), 2);
                }
            });
            if (formPrefilled) {
                actionIcon.setImageResource(R.drawable.dk__btn_commit_enabled);
                submitMenuItem.getActionView().setEnabled(true);
            } else {
                actionIcon.setImageResource(R.drawable.dk__btn_commit_disabled);
                submitMenuItem.getActionView().setEnabled(false);
            }
        } else {
            submitMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = true;
        // Up navigation acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.dk__action_home_chat) {
            onChatClicked();
        } else if (itemId == R.id.dk__action_submit_ticket) {
            onSubmitClicked();
        } else if(itemId == R.id.dk__action_send_mail){
            //发邮件
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dk__article_send_email_address)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dk__article_send_email_subject));
            // The body lists each cached property as key:value on its own line, then OS and app
            // version lines; properties {"level":"5"} start the body with "level:5".
            String mailstr = "";
            try {
                // A JSONException stops the loop but keeps the lines already built.
                final JSONObject properties = CacheManager.getInstance().getJson("properties");
                if (properties != null) {
                    Iterator<String> keys = properties.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        mailstr += key + ":" + properties.getString(key) + "\n";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String androidVersion = !TextUtils.isEmpty(DeviceInfo.getOsVersion()) ? ("Android_OSVersion：" + DeviceInfo.getOsVersion()+"\n") : null;
            String appVersion = !TextUtils.isEmpty(DeviceInfo.getAppVersion(this)) ?  ("APPVersion：" + DeviceInfo.getAppVersion(this)+"\n") : null;
            mailstr+=androidVersion;
            mailstr+=appVersion;

            emailIntent.putExtra(Intent.EXTRA_TEXT, mailstr);
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.dk__article_send_email_title)));
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Reverses onResume: the saved handler goes back as the default and badge updates stop, so
        // a paused activity leaves neither installed.
        Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        Support.unregisterNewMessageCallback(messageListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current default is read on every resume and chained behind the crash handler before
        // the crash handler replaces it.
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler.setNextHandler(previousExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // Refreshed before registering because no listener was active while paused, so the count
        // may have changed.
        refreshUnreadBadge();
        Support.registerNewMessageCallback(messageListener);
    }
}
