package altenor.obfuscated.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ArticleActivity;

import altenor.obfuscated.database.ArticleStore;
import altenor.obfuscated.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * the FAQ list of the home screen: all articles, or those matching a search; a click opens the article
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ArticleHolder> {

    private final Activity activity;
    private final ArticleStore articleStore;
    private volatile List<Article> items = new ArrayList<>();

    static class ArticleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ArticleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.dk__faq_item_title);
        }
    }

    public FaqAdapter(Activity activity) {
        this.activity = activity;
        this.articleStore = new ArticleStore(activity);
    }

    /**
     * keeps the articles matching the words; the caller refreshes the list
     */
    public void search(String words) {
        items = articleStore.search(words);
    }

    public void reloadItems() {
        items = articleStore.listArticles();
        notifyDataSetChanged();
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dk__faq_item, parent, false);
        return new ArticleHolder(view);
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {
        final Article article = items.get(position);
        holder.title.setText(article.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ArticleActivity.class);
                intent.putExtra("article", article);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
