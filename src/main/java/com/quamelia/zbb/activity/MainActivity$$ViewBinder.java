/*
 * Connects MainActivity's view fields to the inflated layout for ButterKnife. bind looks up each
 * id through the Finder and casts the view to the field's type, and unbind nulls the same eight
 * fields. bind must run after the content view is set, as MainActivity.onCreate does right after
 * setContentView, or the lookups find nothing.
 */
package com.quamelia.zbb.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamelia.dzzf.R;

public class MainActivity$$ViewBinder implements ButterKnife.ViewBinder<com.quamelia.zbb.activity.MainActivity> {
  @Override
  public void bind(final ButterKnife.Finder finder, final com.quamelia.zbb.activity.MainActivity target, Object source) {
    // Reused for each lookup. findRequiredView fails with an error naming the field given as its
    // last argument, so a layout missing any one of these ids stops binding.
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, R.id.web_view, "field 'mWebContainer'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.share_button, "field 'mShareButton'");
    target.mShareButton = finder.castView(view, R.id.share_button, "field 'mShareButton'");
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.article_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.article_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.share_button_top_right, "field 'mShareButtongTopRight'");
    target.mShareButtongTopRight = finder.castView(view, R.id.share_button_top_right, "field 'mShareButtongTopRight'");
    view = finder.findRequiredView(source, R.id.loading_fail_view, "field 'mLoadingFailView'");
    target.mLoadingFailView = finder.castView(view, R.id.loading_fail_view, "field 'mLoadingFailView'");
    view = finder.findRequiredView(source, R.id.header_of_article, "field 'mHeaderOfArticle'");
    target.mHeaderOfArticle = finder.castView(view, R.id.header_of_article, "field 'mHeaderOfArticle'");
  }

  @Override
  public void unbind(com.quamelia.zbb.activity.MainActivity target) {
    target.mWebContainer = null;
    target.mLoadingView = null;
    target.mShareButton = null;
    target.mBackButton = null;
    target.mTitle = null;
    target.mShareButtongTopRight = null;
    target.mLoadingFailView = null;
    target.mHeaderOfArticle = null;
  }
}
