/*
 * Binds StartActivity's login button field to login_with_wechat_bt for ButterKnife and clears it
 * on unbind. Binding fails if the layout lacks that id.
 */
package com.quamelia.zbb.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamelia.dzzf.R;

public class StartActivity$$ViewBinder implements ButterKnife.ViewBinder<com.quamelia.zbb.activity.StartActivity> {
  @Override
  public void bind(final ButterKnife.Finder finder, final com.quamelia.zbb.activity.StartActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_with_wechat_bt, "field 'mLoginWithWechat'");
    target.mLoginWithWechat = finder.castView(view, R.id.login_with_wechat_bt, "field 'mLoginWithWechat'");
  }

  @Override
  public void unbind(com.quamelia.zbb.activity.StartActivity target) {
    target.mLoginWithWechat = null;
  }
}
