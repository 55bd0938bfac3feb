package com.ralrorel.app.data.ClipArticle;

public class ClipRegisterData {
    public String groupIDClipRegister;		//スプリットグループID
    public int countClipRegister;		//クリッピング記事件数
    public int remainClipRegister;		//クリッピング可能残数
    public int maxClipRegister;		//クリッピング可能スプリット数
    public String tokenClipRegister;		//トークン
    public String statusClipRegister;		//ステータス
    public String messageClipRegister;		//エラーメッセージ
    public String codeClipRegister;		//エラーコード
    public String modeClipRegister;		 //クリップモード(0 : スプリット、 1 : 新規)
}
