/*
 * Home screen for the FAQ list. It shows exactly one of three panes (list, loading, refresh) based
 * on the latest FAQ load result held by SupportSession. While resumed it observes SupportSession;
 * results can arrive on any thread and are posted to the main looper before the panes change.
 * Typing in the search box schedules debounced searches on the adapter, and the matching pane
 * update is posted to the UI thread. Emptying the box brings back the full list.
 */
package com.teldevo.support.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.Support;

import altenor.obfuscated.adapter.FaqAdapter;
import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.core.SupportSession;
import altenor.obfuscated.database.EventTracker;
import altenor.obfuscated.input.SearchKeyListener;
import altenor.obfuscated.util.DebouncedRunner;
import altenor.obfuscated.util.KeyboardUtils;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private View faqContainer;
    private View loadingContainer;
    private View refreshContainer;
    private EditText searchInput;
    private View searchClearView;
    private View noResultContainer;
    private RecyclerView faqList;
    private FaqAdapter faqAdapter;
    private TextView poweredText;
    private View chatWithUsView;
    /**
     * Assigned in onCreate after initViews; a non-empty text change before that would find it
     * null.
     */
    private DebouncedRunner searchExecutor;

    /**
     * A failed load still shows the list when the cached FAQ version is above zero, so stored FAQs
     * are used; the refresh pane appears only with no stored version. A successful load also
     * clears start_with_reloading.
     */
    private void applyConversationState(SupportSession.FaqUpdateResult faqResult) {
        final CacheManager cacheManager = CacheManager.getInstance();
        if (faqResult.succeeded) {
            cacheManager.putBoolean("start_with_reloading", false);
            showFaqList();
        } else {
            final int lastFaqVersion = cacheManager.getInt("stored_faq_version");
            if (lastFaqVersion > 0) {
                showFaqList();
            } else {
                showRefresh();
            }
        }
    }

    /**
     * Ignores notifications whose data is not a FaqUpdateResult; added in onResume and removed in
     * onPause.
     */
    private final Observer conversationObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            if (data instanceof SupportSession.FaqUpdateResult) {
                // Observers run on the notifying thread, so view changes are posted to the main
                // looper.
                final Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyConversationState((SupportSession.FaqUpdateResult)data);
                    }
                });
            }
        }
    };

    private void initViews() {
        faqContainer = findViewById(R.id.dk__home_faq_container);
        loadingContainer = findViewById(R.id.dk__home_loading_container);
        refreshContainer = findViewById(R.id.dk__home_refresh_container);

        searchInput = (EditText) findViewById(R.id.dk__home_search_input);
        searchClearView = findViewById(R.id.dk__home_search_clear);
        noResultContainer = findViewById(R.id.dk__home_search_no_result_container);
        setupSearch();

        faqList = (RecyclerView) findViewById(R.id.dk__home_faq_list);
        faqAdapter = new FaqAdapter(this);
        faqList.setAdapter(faqAdapter);
        faqList.setLayoutManager(new LinearLayoutManager(this));
        // Returning false hides the keyboard on any touch but leaves scrolling and item clicks to
        // the list.
        faqList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboard(HomeActivity.this);
                return false;
            }
        });

        chatWithUsView = findViewById(R.id.dk__home_chat_with_us);
        poweredText = (TextView) findViewById(R.id.dk__bottom_powered_text);
        // Appends a space and the library version to the layout text; Locale.ENGLISH keeps the
        // formatting independent of the device locale.
        poweredText.setText(String.format(Locale.ENGLISH, "%s %s", poweredText.getText(), Support.getVersion()));
    }

    private void setupSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text goes through the debouncer, so fast typing runs fewer searches.
                // The query is captured now, so each run uses the text it was scheduled with.
                if (searchInput.getText().length() > 0) {
                    searchClearView.setVisibility(View.VISIBLE);
                    final String query = searchInput.getText().toString();

                    searchExecutor.debounce(new Runnable() {
                        @Override
                        public void run() {
                            // After the search, the adapter's item count picks the pane: zero
                            // matches shows only the no-result view.
                            faqAdapter.search(query);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    faqAdapter.notifyDataSetChanged();
                                    if (faqAdapter.getItemCount() > 0) {
                                        faqList.setVisibility(View.VISIBLE);
                                        noResultContainer.setVisibility(View.GONE);
                                    } else {
                                        faqList.setVisibility(View.GONE);
                                        noResultContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    });
                } else {
                    // Empty text restores the full list at once, without debouncing, and hides the
                    // clear button and no-result view.
                    faqAdapter.reloadItems();
                    faqList.setVisibility(View.VISIBLE);
                    searchClearView.setVisibility(View.GONE);
                    noResultContainer.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tracks each time the box gains focus, not each search.
                if (hasFocus) {
                    try {
                        EventTracker.getInstance()
                            .track(new JSONObject().put("name", "user.clicked.search"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes every editor action, such as the keyboard's search key, only to hide
                // the keyboard; the text watcher drives the search itself.
                KeyboardUtils.hideKeyboardFor(HomeActivity.this, searchInput);
                return true;
            }
        });
        searchInput.setOnKeyListener(new SearchKeyListener(this));
    }

    /**
     * Reloads the adapter items each time the list pane is shown.
     */
    private void showFaqList() {
        faqContainer.setVisibility(View.VISIBLE);
        faqAdapter.reloadItems();
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showLoading() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showRefresh() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean hasChatAction() {
        // Chat is offered when the enable_conversation key is present in the cache, whatever value
        // it holds.
        return CacheManager.getInstance().contains("enable_conversation");
    }

    @Override
    protected boolean hasSubmitAction() {
        return false;
    }

    public void onClearClicked(View view) {
        // Setting empty text runs the watcher's empty branch, which hides the clear button and
        // no-result view.
        searchInput.setText("");
        KeyboardUtils.hideKeyboardFor(this, searchInput);
        searchInput.clearFocus();
        faqAdapter.reloadItems();
    }

    /**
     * super runs first so BaseActivity applies orientation; initViews needs the content view in
     * place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_home);
        setTitle(R.string.dk__title_home);
        setupToolbar();
        initViews();
        searchExecutor = new DebouncedRunner();
        // Resetting the text goes through the watcher's empty-text branch, so the panes start in
        // their no-search state.
        searchInput.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SupportSession.getInstance().deleteObserver(conversationObserver);
    }

    /**
     * The loading pane stays up until the observer registered in onResume delivers the new result.
     */
    public void onRefreshClicked(View view) {
        showLoading();
        SupportSession.getInstance().loadFaq();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered before reading the current result; a null result shows the loading pane until
        // the observer delivers one.
        SupportSession.getInstance().addObserver(conversationObserver);
        SupportSession.FaqUpdateResult faqResult = SupportSession.getInstance().getFaqResult();
        if (faqResult != null) {
            applyConversationState(faqResult);
        } else {
            showLoading();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final boolean enableConversation =
            CacheManager.getInstance().contains("enable_conversation");
        // Checked on every start so the entry follows the cached flag; INVISIBLE keeps its layout
        // space.
        chatWithUsView.setVisibility(enableConversation ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Tracks the current search words together with the tap, then routes through startChat like
     * the toolbar chat action.
     */
    public void startChatActivity(View view) {
        try {
            EventTracker.getInstance()
                .track(new JSONObject()
                    .put("name", "user.clicked.start_new_chat_with_no_search_result")
                    .put("words", searchInput.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startChat();
    }
}
