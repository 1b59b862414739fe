/*
 * Posts an up or down vote for one article. The path puts articleId in place of :id and appends
 * vote_up or vote_down; for example, id 42 with voteUp true gives /api/articles/42/vote_up. The
 * result is always null.
 */
package altenor.obfuscated.task;

import altenor.obfuscated.webapi.ApiClient;

public class ArticleVoteTask extends BackgroundTask {

    private final String articleId;
    private final boolean voteUp;

    public ArticleVoteTask(String articleId, boolean voteUp) {
        this.articleId = articleId;
        this.voteUp = voteUp;
    }

    @Override
    public Object compute() {
        return vote();
    }

    public Void vote() {
        String path = "/api/articles/:id".replaceAll(":id", articleId) + "/" + (voteUp ? "vote_up" : "vote_down");
        ApiClient.getInstance2().postJson(path, null);
        return null;
    }

}
