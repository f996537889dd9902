package com.dradenix.moweather;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.auth.ShareAuthStore;

import java.util.HashMap;

/**
 * Tencent authorize result. Message 2 is sent only after the slot and the stored auth are filled.
 */
class RegisterFragment$4
  implements PlatformActionListener
{
  final RegisterFragment fragment;
  
  RegisterFragment$4(RegisterFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onCancel(Platform platform, int action) {}
  
  @Override
  public void onComplete(Platform platform, int action, HashMap<String, Object> res)
  {
    fragment.snsUserInfos[SnsType.Tencent.ordinal()].isBind = true;
    fragment.snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
    fragment.snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
    // "/120" is appended to the icon URL both here and in the stored auth info.
    fragment.snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon() + "/120");
    ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_TENCENT, platform.getDb().getUserIcon() + "/120");
    Message message = new Message();
    message.what = 2;
    fragment.handler.sendMessage(message);
  }
  
  @Override
  public void onError(Platform platform, int action, Throwable t) {}
}
