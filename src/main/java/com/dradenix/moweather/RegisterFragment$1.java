package com.dradenix.moweather;

import android.os.Handler;
import android.os.Message;

import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.sns.task.SnsBindTask;

/**
 * Turns messages 1 to 5 into one server bind on the UI thread: 1 Sina, 2 Tencent, 3 Facebook, 4
 * Twitter, 5 Kakao. Other codes are ignored.
 */
class RegisterFragment$1
  extends Handler
{
  final RegisterFragment fragment;
  
  RegisterFragment$1(RegisterFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch (message.what)
    {
    default: 
      return;
    case 1: // 新浪微博绑定成功后，开始做服务器绑定
      // The task gets the whole snsUserInfos array and reads the slot given by the ordinal, so
      // that slot must be filled before the message is sent.
      new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Sina.ordinal()) });
      return;
    case 2: // 腾讯微博绑定成功后，开始做服务器绑定
      new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Tencent.ordinal()) });
      return;
    case 3: // facebook绑定成功后，开始做服务器绑定
      new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Facebook.ordinal()) });
      return;
    case 4: // twitter绑定成功后，开始做服务器绑定
      new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Twitter.ordinal()) });
      return;
    case 5: // kakao绑定成功后，开始做服务器绑定
      new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Kakao.ordinal()) });
      return;
    }
  }
}
