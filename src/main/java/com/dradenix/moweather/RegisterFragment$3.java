package com.dradenix.moweather;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.auth.ShareAuthStore;

import java.util.HashMap;

/**
 * Facebook authorize result. On success the slot and the stored auth are filled before message 3
 * asks for a server bind.
 */
class RegisterFragment$3
  implements PlatformActionListener
{
  final RegisterFragment fragment;
  
  RegisterFragment$3(RegisterFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onComplete(Platform platform, int action, HashMap<String, Object> res)
  {
    fragment.snsUserInfos[SnsType.Facebook.ordinal()].isBind = true;
    fragment.snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
    fragment.snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
    fragment.snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon());
    ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_FACEBOOK, platform.getDb().getUserIcon());
    Message message = new Message();
    message.what = 3;
    fragment.handler.sendMessage(message);
  }
  
  @Override
  public void onCancel(Platform platform, int action) {}
  
  @Override
  public void onError(Platform platform, int action, Throwable t)
  {
    t.printStackTrace();
  }
}
