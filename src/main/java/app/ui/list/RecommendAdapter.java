/*
 * Binds recommended articles to rows whose headline size follows the global AppConfig.counter
 * level. The publish date is reformatted to year/month/day at the small font size from
 * DisplayUtil. Each row's container gets a ClickDispatcher built from the position, the constant 0
 * and this adapter. The parse and display formats are fields, so every bind on this adapter shares
 * the same two instances.
 */
package app.ui.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.ArticleRecommendList;

import app.dialog.DisplayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RecommendAdapter extends RecyclerView.Adapter {

    public final List articles;
    public final Context context;
    public final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
    public final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
    public OnArticleClickListener listener;

    public RecommendAdapter(Context context, List articles) {
        this.context = context;
        this.articles = articles;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_recommend, parent, false);
        return new RecommendViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecommendViewHolder vh = (RecommendViewHolder) holder;
        ArticleRecommendList article = (ArticleRecommendList) articles.get(position);

        TextView title = vh.titleView;
        TextView dateView = vh.dateView;

        title.setText(article.getTitleHeadline());

        int sizeLevel = AppConfig.counter;
        // 文字サイズ設定の段階に応じたタイトルの文字サイズ
        float titleSize;
        // Levels 0 to 4 map to 14, 16, 18, 24 and 26 dp; for example, level 2 gives 18 dp. Any
        // other value falls to the default branch.
        switch (AppConfig.counter) {
            case 0: titleSize = 14; break;
            case 1: titleSize = 16; break;
            case 2: titleSize = 18; break;
            case 3: titleSize = 24; break;
            case 4: titleSize = 26; break;
            default: titleSize = 0; break;
        }
        // The size is set on every bind, so rows bound after the level changes pick up the new
        // size.
        vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);

        try {
            Date parsedDate = parseFormat.parse(article.getPublishDateDisplay());
            String formattedDate = displayFormat.format(parsedDate);
            dateView.setText(formattedDate);
            // The small date size is applied only after a successful parse; on failure the text is
            // cleared and the size is left as it was.
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getSmallFontSize());
        } catch (ParseException e) {
            dateView.setText("");
            e.printStackTrace();
        }

        // Receives the position, the constant 0 and this adapter, not the article itself.
        vh.root.setOnClickListener(new ClickDispatcher(position, 0, this));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
