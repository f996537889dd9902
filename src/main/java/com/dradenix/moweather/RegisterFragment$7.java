package com.dradenix.moweather;

import android.os.Message;
import android.widget.Toast;

import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.UserProfile;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.auth.ShareAuthStore;

/**
 * Result of the Kakao profile request started by requestKakaoUserInfo.
 */
class RegisterFragment$7
  extends MeResponseCallback
{
  final RegisterFragment fragment;
  
  RegisterFragment$7(RegisterFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  protected void onFailure(APIErrorResult errorResult)
  {
    String message = "kakao failed to get user info. msg=" + errorResult;
    Logger.d(RegisterFragment.TAG, message);
    // Shows a fixed text when the SDK gives no error message; duration 0 is Toast.LENGTH_SHORT.
    Toast.makeText(fragment.getActivity(), errorResult.getErrorMessage() == null ? "kakao auth failed." : errorResult.getErrorMessage(), 0).show();
  }
  
  @Override
  protected void onNotSignedUp()
  {
    Logger.d(RegisterFragment.TAG, "kakao onNotSignedUp");
  }
  
  @Override
  protected void onSessionClosedFailure(APIErrorResult errorResult)
  {
    Logger.d(RegisterFragment.TAG, "kakao onSessionClosedFailure=" + errorResult.getErrorMessage());
  }
  
  @Override
  protected void onSuccess(UserProfile userProfile)
  {
    Logger.d(RegisterFragment.TAG, "UserProfile : " + userProfile);
    userProfile.saveUserToCache();
    // The slot is indexed by the ShareChannel ordinal while SnsBindTask for message 5 reads the
    // SnsType.Kakao ordinal; both must point at the same entry.
    fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].isBind = true;
    fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserAccount(userProfile.getId() + "");
    fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserNickName(userProfile.getNickname());
    fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserFaceImgUrl(userProfile.getThumbnailImagePath());
    // The token comes from the current Kakao session, so this must run while that session is still
    // open.
    ShareAuthStore.saveAuthInfo(userProfile.getId() + "", userProfile.getNickname(), Session.getCurrentSession().getAccessToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_KAKAO, userProfile.getThumbnailImagePath());
    Message message = new Message();
    message.what = 5;
    fragment.handler.sendMessage(message);
  }
}
