/*
 * Pairs an Article with its own checked flag. The flag is set in the constructor and can be
 * changed with setChecked, separately from Article's public isChecked field. The article reference
 * is stored as given, not copied.
 */
package com.ralrorel.app.data.pojo;

public class ArticleAutoCollect {

  private Article  article;

  private boolean isChecked;

  // ------------------------------------------------------------------- //

  public ArticleAutoCollect(Article pArticle, boolean isChecked) {
    article = pArticle;
    this.isChecked = isChecked;
  }

  // ------------------------------------------------------------------- //

  public Article getArticle() {
    return article;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setArticle(Article pArticle) {
    article = pArticle;
  }

  public void setChecked(boolean checked) {
    isChecked = checked;
  }

}
