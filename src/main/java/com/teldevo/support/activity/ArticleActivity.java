package com.teldevo.support.activity;

import android.content.Intent;
import android.os.Bundle;

import com.teldevo.support.R;
import com.teldevo.support.widget.DKWebView;

import altenor.obfuscated.model.Article;

/**
 * shows a FAQ article (extra "article") in the FAQ style
 */
public class ArticleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_article);
        setupToolbar();
        showArticle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showArticle();
    }

    private void showArticle() {
        Article article = getIntent().getParcelableExtra("article");
        if (article != null) {
            setTitle(article.getTitle());
            ((DKWebView) findViewById(R.id.dk__article_web_view)).loadHtmlWithStyle(article.getBody());
        }
    }

    @Override
    protected boolean hasChatAction() {
        return false;
    }

    @Override
    protected boolean hasSubmitAction() {
        return false;
    }
}
