/*
 * Binds an incoming text row. For messages of subtype faq_message, each entry in the event's
 * articles JSON array has its URL found in the text. That URL is replaced by an icon and the
 * underlined title, which open the locally stored article when clicked, or the URL if there is
 * none. Any other subtype, or a JSON error, shows the plain text. The timestamp is set afterwards
 * in every case.
 */
package altenor.obfuscated.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teldevo.support.R;
import com.teldevo.support.activity.ArticleActivity;

import altenor.obfuscated.model.Article;
import altenor.obfuscated.database.ArticleStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedTextHolder extends ChatViewHolder {
    private TextView messageText;
    private TextView receivedTimestamp;

    public ReceivedTextHolder(Activity activity, View rootView) {
        super(activity, rootView);
        this.messageText = (TextView) rootView.findViewById(R.id.dk__chat_row_received_text);
        this.receivedTimestamp = (TextView) rootView.findViewById(R.id.dk__chat_row_received_timestamp);
    }

    @Override
    protected void bindContent() {
        // Index in msg just past the last replaced URL; all text before it has already been copied
        // into faqString.
        int lastIndex = 0;
        String msg = this.message.getText();
        switch (this.message.getSubtype()) {
            case "faq_message":
                // Each article URL in the text becomes a clickable FAQ link.
                try {
                    JSONArray articles = this.message.getJson().getJSONArray("articles");
                    ArticleStore articleStore = new ArticleStore(this.activity);
                    Drawable faqIcon = this.activity.getResources().getDrawable(R.drawable.dk__icon_faq_text);
                    // The icon is drawn at a third of its intrinsic size so it sits inline with
                    // the text.
                    faqIcon.setBounds(0, 0, faqIcon.getIntrinsicWidth() / 3, faqIcon.getIntrinsicHeight() / 3);
                    SpannableStringBuilder faqString = new SpannableStringBuilder();
                    for (int i = 0; i < articles.length(); i++) {
                        final JSONObject info = articles.getJSONObject(i);
                        // The search starts at lastIndex, so URLs are matched only in the same
                        // order as the array; a URL that occurs only earlier in the text is not
                        // found and stays plain.
                        int currentIndex = msg.indexOf(info.getString("url"), lastIndex);
                        if (currentIndex != -1) {
                            faqString.append(this.message.getText().substring(lastIndex, currentIndex));
                            // Adds a space before the link unless the link sits at the very start
                            // of the message.
                            if (lastIndex != 0 || currentIndex != 0) {
                                faqString.append(" ");
                            }
                            // The span ranges are: 0..1 is the '#' drawn as the icon, 2..end is
                            // the underlined title, and the click span covers the whole string.
                            SpannableString string = new SpannableString("# " + info.getString("title"));
                            string.setSpan(new ImageSpan(faqIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            string.setSpan(new UnderlineSpan(), 2, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Looked up once at bind time; it is null when the article isn't
                            // stored locally, and the click then opens the URL instead.
                            final Article article = articleStore.getArticle(info.getString("id"));
                            string.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (article != null) {
                                        Intent intent = new Intent(ReceivedTextHolder.this.activity, ArticleActivity.class);
                                        intent.setFlags(603979776);
                                        intent.putExtra("article", article);
                                        ReceivedTextHolder.this.activity.startActivity(intent);
                                    } else {
                                        try {
                                            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(info.getString("url")));
                                            ReceivedTextHolder.this.activity.startActivity(intent2);
                                        } catch (JSONException e) {
                                            Toast.makeText(ReceivedTextHolder.this.activity, ReceivedTextHolder.this.activity.getResources().getText(R.string.dk__article_not_found), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 0, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            faqString.append(string);
                            // For example, a 10-character URL found at index 4 moves lastIndex to
                            // 14, so the text from 14 on is copied before the next link or by the
                            // final append.
                            lastIndex = info.getString("url").length() + currentIndex;
                        }
                    }
                    faqString.append(this.message.getText().substring(lastIndex));
                    this.messageText.setText(faqString);
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.messageText.setText(msg);
                    break;
                }
            default:
                this.messageText.setText(msg);
                break;
        }
        String time = this.message.getDecodedTimestamp();
        if (!TextUtils.isEmpty(time)) {
            this.receivedTimestamp.setText(time);
        }
    }
}
