// Stand-in for the UMeng share SDK's prepared content (com.umeng.socialize.ShareContent).
package com.umeng.socialize;

import com.umeng.socialize.media.UMWeb;

public class ShareContent {
    public String mText;
    public String subject;
    public UMWeb mMedia;
}
