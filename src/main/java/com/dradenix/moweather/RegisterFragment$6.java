package com.dradenix.moweather;

import android.os.Message;
import android.view.View;

/**
 * Shown only when Kakao is already bound locally; it skips the SDK login and asks for a server
 * bind with message 5.
 */
class RegisterFragment$6
  implements View.OnClickListener
{
  final RegisterFragment fragment;
  
  RegisterFragment$6(RegisterFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    Message message = new Message();
    message.what = 5;
    fragment.handler.sendMessage(message);
  }
}
