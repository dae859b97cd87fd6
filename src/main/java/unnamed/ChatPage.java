package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ChatPage extends BasePage implements CommandListener {
   public static String clipboardText = "";
   public static boolean clipboardReady;
   private int groupLengthLimit;
   private int smsLengthLimit;
   private String inputText = "";
   private String codeId = "";
   private Hashtable nameReplacements;
   private String systemNotice;
   private int inputMaxSize = 256;
   private TextBlock warningLabel;
   private TextBlock announcementLabel;
   private MessageList messageList;
   private InputBar inputBar;
   private OptionMenu optionMenu;
   private Conversation conversation;
   private ConversationSource conversationSource;
   private Contact contact;
   private Cluster cluster;
   private String groupNotice;
   private boolean autoRefresh = true;
   private Record[] userRecords = FetionContext.getFetionAgent().getRecords(9);
   private int loginType = 1;
   private TextBox inputBox;
   private List phraseList;
   private Alert alertDialog;
   private Command backCommand;
   private Command sendCommand = new Command("发送", Command.SCREEN, 1);
   private Command emojiCommand;
   private Command phraseCommand;
   private Command textEmoticonCommand;
   private Command pasteCommand = new Command("粘贴", Command.SCREEN, 5);
   private Command insertGroupCallCommand;
   private Command editGroupCallCommand;
   private String primaryLabel;
   private String secondaryLabel;

   public ChatPage(Screen screen, int x, int y, int width, int height, Object source, int pageId) {
      super(screen, x, y, width, height, "聊天");
      this.backCommand = new Command("返回", Command.BACK, 1);
      this.emojiCommand = new Command("添加表情", Command.SCREEN, 2);
      this.phraseCommand = new Command(Labels.names[1], Command.SCREEN, 3);
      this.textEmoticonCommand = new Command(Labels.names[2], Command.SCREEN, 4);
      this.insertGroupCallCommand = new Command("插入群发称呼", Command.SCREEN, 6);
      this.editGroupCallCommand = new Command("编辑群发称呼", Command.SCREEN, 7);
      this.primaryLabel = Labels.names[4];
      this.secondaryLabel = Labels.names[3];
      if(source != null) {
         String autoMessage = null;
         if(source instanceof HttpRequest) {
            HttpRequest request = (HttpRequest)source;
            this.conversation = (Conversation)request.getPayload();
            autoMessage = (String)request.get("automessage");
         } else if(source instanceof ConversationSource) {
            this.conversationSource = (ConversationSource)source;
            this.conversation = this.conversationSource.conversation;
         } else if(source instanceof Conversation) {
            this.conversation = (Conversation)source;
         }

         Record groupLimitRecord = FetionContext.getFetionAgent().getConfigRecord(ConfigKeys.GROUP_LENGTH_LIMIT, 10);
         Record smsLimitRecord = FetionContext.getFetionAgent().getConfigRecord(ConfigKeys.SMS_LENGTH_LIMIT, 10);
         ConfigEntry loginTypeEntry = (ConfigEntry)FetionContext.getFetionAgent().getConfigRecord(AccountKeys.LOGIN_TYPE, 10);
         if(loginTypeEntry != null) {
            this.loginType = Integer.parseInt(loginTypeEntry.getValue());
         }

         if(groupLimitRecord != null) {
            this.groupLengthLimit = Integer.valueOf(((ConfigEntry)groupLimitRecord).getValue()).intValue();
         } else {
            this.groupLengthLimit = 350;
         }

         if(smsLimitRecord != null) {
            this.smsLengthLimit = Integer.valueOf(((ConfigEntry)smsLimitRecord).getValue()).intValue();
         } else {
            this.smsLengthLimit = 400;
         }

         this.setPageId(pageId);
         this.warningLabel = new TextBlock(this, x, 0, width, 0, "", 3);
         this.warningLabel.setFocusable(false);
         this.warningLabel.setColor(16711680);
         this.messageList = new MessageList(this, x, 0, width, this.contentHeight - this.rowHeight - 2);
         this.messageList.setHeight(this.contentHeight - this.rowHeight - 2);
         int type = this.conversation.getType();
         if(type == 10) {
            this.addWidget(this.messageList);
            Fetion.s_pageContainer.setHint("按OK键复制");
         } else {
            this.inputBar = new InputBar(this, x, 0, width, 0);
            this.messageList.setHeight(this.messageList.getHeight() - this.inputBar.getHeight());
            if(type != 2 && type != 5) {
               this.updateSendMode();
            } else {
               this.inputBar.setButtonEnabled(3, true);
               this.inputBar.setButtonEnabled(4, true);
               this.inputBar.setButtonEnabled(5, true);
               if(type == 2) {
                  this.inputMaxSize = this.smsLengthLimit;
                  this.primaryLabel = Labels.names[6];
               } else if(type == 5) {
                  this.inputMaxSize = this.groupLengthLimit;
                  this.inputBar.setSmsMode(true);
                  this.showWarning("发送群短信");
                  this.primaryLabel = "飞信消息";
               }

               this.cluster = (Cluster)Fetion.getFetionAgent().getRecord(this.conversation.getPeerId(), 3);
               if(this.cluster != null) {
                  if(this.cluster.getReceivePolicy() == 3 && 2 == this.conversation.getType()) {
                     this.showWarning("该群已被屏蔽，无法接收群消息。");
                  }

                  this.groupNotice = this.cluster.getAnnouncement();
                  if(this.cluster.getRole() == 1 || this.cluster.getRole() == 2) {
                     this.inputBar.setButtonEnabled(3, false);
                     this.inputBar.setButtonEnabled(4, false);
                     this.secondaryLabel = "邀请好友";
                  }

                  if(this.groupNotice != null && this.groupNotice.length() > 0) {
                     this.announcementLabel = new TextBlock(this, this.contentLeft + 4, 0, this.contentWidth - 4 - 1, this.rowHeight, "群公告：" + this.groupNotice, 3);
                     this.announcementLabel.setFocusable(false);
                     this.announcementLabel.setColor(16711680);
                     this.announcementLabel.setTag("查看群资料");
                     this.addWidget(this.announcementLabel);
                     this.messageList.setHeight(this.messageList.getHeight() - this.announcementLabel.getHeight());
                  }
               }

               this.subscribe(3);
            }

            this.addWidget(this.messageList);
            this.addWidget(this.inputBar);
            this.setFocus(this.inputBar);
         }

         MessageRecord[] records = this.conversation.getMessages();
         int count = records.length;

         for(int index = 0; index < count; ++index) {
            MessageRecord record;
            if((record = records[index]) != null) {
               if(10 == this.conversation.getType()) {
                  String[] parts;
                  if((parts = (String[])record.getContent()) != null && parts.length > 0) {
                     if(parts[0] != null) {
                        MessageRecord systemRecord = new MessageRecord(0L, null, parts[0], null, 0);
                        this.messageList.addMessage((String)systemRecord.getContent(), record.getSenderUri(), "系统消息", Resources.formatTime(record.getTime(), (byte)6, true));
                     }

                     if(parts[1] != null && parts[1].trim().length() > 0) {
                        this.systemNotice = parts[1];
                     }
                  }
               } else if(record.getSender() == null && "sip:-111111".equals(record.getSenderUri()) || "sip:-123456".equals(record.getSenderUri())) {
                  this.messageList.addMessage((String)record.getContent(), record.getSenderUri(), record.getType() == 5?record.getSenderName():"系统消息", Resources.formatTime(record.getTime(), (byte)6, true));
               } else if(record.getSender() == null) {
                  String nickname = "";
                  UserInfo self;
                  if((self = (UserInfo)this.userRecords[0]) != null) {
                     nickname = self.getNickname();
                  }

                  this.messageList.addMessage((String)record.getContent(), record.getSenderUri(), nickname, Resources.formatTime(record.getTime(), (byte)6, true));
               } else if(record.getType() != 4) {
                  this.messageList.addMessage((String)record.getContent(), record.getSenderUri(), record.getSender().getName(), Resources.formatTime(record.getTime(), (byte)6, true));
               }
            }
         }

         if(autoMessage != null) {
            this.setInputText(autoMessage);
            this.handleEvent(new Message(130));
         }

         this.subscribe(5);
         this.subscribe(0);
         this.markRead();
         Fetion.getFetionAgent().saveRecord(this.conversation, 5);
         this.updateStatusIcons(this.conversation);
         this.updateTitle();
         this.setRightSoftKey("返回");
         this.setLeftSoftKey("选项");
      }

   }

   private void updateSendMode() {
      if(this.conversation != null) {
         int type = this.conversation.getType();
         if(this.conversation.getMemberCount() == 1) {
            if(this.contact == null) {
               this.contact = this.conversation.getMember(this.conversation.getPeerId());
            }

            if(this.contact != null) {
               boolean smsOnly = this.contact.isSmsOnly();
               boolean unreachable = "0.0:0:0".equals(this.contact.getClientAddress()) && !this.contact.isBlocked() && this.contact.getRelation() != 2 || smsOnly;
               if(type != 1 && type != 7) {
                  if(type == 3) {
                     this.inputMaxSize = this.groupLengthLimit;
                     this.inputBar.setSmsMode(true);
                     this.inputBar.setButtonEnabled(3, !unreachable);
                     this.inputBar.setButtonEnabled(4, this.contact.getSmsState() == 0);
                     this.inputBar.setButtonEnabled(5, !unreachable);
                     this.primaryLabel = "飞信消息";
                     this.secondaryLabel = "群发短信";
                  }
               } else {
                  this.inputMaxSize = this.smsLengthLimit;
                  this.inputBar.setSmsMode(smsOnly);
                  this.inputBar.setButtonEnabled(3, !smsOnly && this.contact.getPresence() == 0);
                  this.inputBar.setButtonEnabled(4, !unreachable);
                  this.inputBar.setButtonEnabled(5, !unreachable);
               }
            }
         } else if(type == 6) {
            this.inputMaxSize = this.groupLengthLimit;
            this.inputBar.setSmsMode(true);
            this.inputBar.setButtonEnabled(3, false);
            this.inputBar.setButtonEnabled(4, true);
            this.inputBar.setButtonEnabled(5, false);
            this.secondaryLabel = "群发短信";
         } else if(type == 1 && this.conversation.getMemberCount() > 1) {
            this.inputMaxSize = this.smsLengthLimit;
            this.inputBar.setButtonEnabled(3, false);
            this.inputBar.setButtonEnabled(4, true);
            this.inputBar.setButtonEnabled(5, true);
         }

      }
   }

   private void updateStatusIcons(Conversation target) {
      int icon = -1;
      int badge = -1;
      if(this.contact == null) {
         this.contact = target.getMember(target.getPeerId());
      }

      if(this.contact != null) {
         switch(this.contact.getDeviceType()) {
         case 0:
            icon = 0;
            break;
         case 1:
            icon = 3;
            break;
         case 2:
            icon = 4;
            break;
         case 3:
            icon = 1;
            break;
         case 4:
            icon = 2;
         }
      }

      if(this.contact != null) {
         switch(this.contact.getStatusCode()) {
         case 0:
         case 800:
            icon = 1;
            badge = -1;
            break;
         case 100:
         case 150:
         case 300:
            badge = 1;
            break;
         case 400:
            badge = -1;
            break;
         case 500:
         case 600:
         case 850:
            badge = 0;
            break;
         case -1:
            icon = 1;
            badge = 4;
         }
      }

      switch(target.getType()) {
      case 1:
         if(target.getMemberCount() > 1) {
            icon = 6;
            badge = -1;
         }
         break;
      case 2:
      case 5:
         badge = -1;
         icon = 7;
         break;
      case 6:
         badge = -1;
         icon = 8;
         break;
      case 10:
         badge = -1;
         icon = 5;
      }

      if(this.contact != null) {
         if(this.contact.isSmsOnly() && target.getType() != 6) {
            badge = -1;
            icon = 2;
         }

         if(this.contact.isOffline() && target.getMemberCount() == 1) {
            badge = -1;
            icon = 4;
         }

         if(this.contact.getRelation() == 2) {
            badge = 7;
         }
      }

      this.setStatusIcons(icon, badge);
   }

   private synchronized void checkSendStatus() {
      if(this.conversation != null && this.conversation.getType() == 10) {
         return;
      }
      int memberCount = this.conversation.getMemberCount();
      if(memberCount == 1 && this.contact != null) {
         if(this.contact.isBlocked()) {
            this.showWarning("对方在您的黑名单中.");
         } else if(this.contact.getRelation() == 2) {
            this.showWarning("对方还不是你的好友，在选项菜单中可加其为好友");
         } else {
            int type = this.conversation.getType();
            int presence = this.contact.getPresence();
            if(type == 3) {
               this.showWarning("飞信短信——发送到对方手机");
            } else if(type == 1 || type == 7) {
               boolean smsOnly = this.contact.isSmsOnly();
               if(this.contact.isOffline()) {
                  this.showWarning(smsOnly?"飞信短信——发送到对方手机":"对方可能无法立即收到您的消息。您发送的消息会被保存下来并在对方下次登录时发送。");
               } else if(presence != 0 && presence != -1) {
                  if(presence == 400) {
                     this.hideWarning();
                  } else if(presence == 600) {
                     this.showWarning("对方可能无法及时回复您的消息，因为其状态为\"忙碌\"。");
                  } else if(presence == 100) {
                     this.showWarning("对方可能无法及时回复您的消息，因为其状态为\"离开\"。");
                  }
               } else {
                  this.showWarning(smsOnly?"飞信短信——发送到对方手机":"对方是短信在线或隐身。");
               }
            }

         }
      } else {
         if(memberCount > 1) {
            this.hideWarning();
         }

      }
   }

   public final void updateTitle() {
      switch(this.conversation.getType()) {
      case 1:
      case 2:
      case 3:
      case 5:
      case 7:
         this.setPageTitle(this.conversation.getName());
         break;
      case 4:
      case 8:
      case 9:
      default:
         break;
      case 6:
         this.setPageTitle("群发短信");
         break;
      case 10:
         this.setPageTitle("系统消息");
      }

   }

   protected final void createOptionMenu() {
      this.optionMenu = new OptionMenu(this, 0, 500, 0, OptionMenu.getLineHeight(5));
      if(10 == this.conversation.getType()) {
         if(this.systemNotice != null) {
            this.optionMenu.addItem("查看详情", false);
         }

         this.optionMenu.addItem("删除", false);
         this.optionMenu.setTop(Fetion.getScreenHeight() - BasePage.getBottomBarHeight() - this.optionMenu.getHeight());
      } else {
         if(this.conversation.getType() != 6 && this.conversation.getMemberCount() < 2) {
            if(this.conversation.getType() != 1 && this.conversation.getType() != 3 && this.conversation.getType() != 4 && this.conversation.getType() != 7) {
               if(this.conversation.getType() == 2 || this.conversation.getType() == 5) {
                  this.optionMenu.addItem("查看群资料", false);
                  this.optionMenu.addItem("查看群成员", false);
               }
            } else {
               this.optionMenu.addItem("查看资料", false);
            }
         }

         if((this.conversation.getType() == 1 || this.conversation.getType() == 3 || this.conversation.getType() == 7) && this.conversation.getMemberCount() == 1) {
            this.optionMenu.addItem("历史记录", false);
         }

         if(this.contact != null && this.contact.getRelation() == 2) {
            this.optionMenu.addItem("加为好友", false);
         }

         if(this.conversation.getType() != 5 && this.conversation.getType() != 2 && this.contact != null && this.contact.getMobileNumber() != null && this.contact.getMobileNumber().length() > 2 && this.conversation.getMemberCount() <= 1) {
            this.optionMenu.addItem("拨打电话", false);
         }

         if(this.cluster != null && (this.cluster.getRole() == 1 || this.cluster.getRole() == 2)) {
            this.optionMenu.addItem("邀请好友", false);
         }

         if(this.getFocusedItem() instanceof MessageList && this.messageList.hasSelection()) {
            this.optionMenu.addItem("复制", false);
         }

         this.optionMenu.addItem("关闭聊天", false);
         this.optionMenu.addItem("返回", false);
         this.optionMenu.setTop(Fetion.getScreenHeight() - BasePage.getBottomBarHeight() - this.optionMenu.getHeight());
      }

      this.handleEvent(this.createFloaterEvent(this.optionMenu));
   }

   private void showWarning(String text) {
      this.warningLabel.setText(text);
      this.warningLabel.setWidth(this.warningLabel.getTextWidth());
      if(!this.containsWidget(this.warningLabel)) {
         this.messageList.setHeight(this.messageList.getHeight() - this.warningLabel.getHeight());
         this.insertWidget(this.warningLabel, 0);
         this.relayout();
      }
   }

   private void hideWarning() {
      if(this.containsWidget(this.warningLabel)) {
         this.messageList.setHeight(this.messageList.getHeight() + this.warningLabel.getHeight());
         this.removeWidgetAt(0);
      }
   }

   public final int handleKey(int keyCode, int action) {
      super.handleKey(keyCode, action);
      Item focused = this.getFocusedItem();
      if(this.inputBar != null && focused == this.inputBar) {
         if(this.inputBar.isTextFieldFocused()) {
            hintText = "";
         } else if(this.inputBar.buttonFocused) {
            switch(this.inputBar.selectedButton) {
            case 0:
            case 1:
            case 2:
            case 5:
               hintText = Labels.names[this.inputBar.selectedButton];
               break;
            case 3:
               hintText = this.secondaryLabel;
               break;
            case 4:
               hintText = this.primaryLabel;
            }
         }

         Fetion.s_pageContainer.setHint(hintText);
      }

      return 3;
   }

   public final int handlePointer(int x, int y) {
      if(this.inputBar != null && (this.conversation.getState() == 5 || ((PageContainer)this.getScreen()).isSessionClosed() && Resources.isInside(x, y, this.inputBar.getLeft(), this.inputBar.getTop(), this.inputBar.getWidth(), this.inputBar.getHeight()))) {
         Message closeEvent = new Message(57);
         this.handleEvent(this.createFloaterEvent(new Floater(this, 1, "关闭聊天", closeEvent, "取消", new Message(11), "此会话已失效，请关闭聊天窗口。")));
         Fetion.s_pageContainer.setHint("");
         return 1;
      } else {
         return super.handlePointer(x, y);
      }
   }

   public final int handleCommandKey(int key) {
      Item focusedBefore = this.getFocusedItem();
      if(key == 11 && this.inputBar != null && (((PageContainer)this.getScreen()).isSessionClosed() && focusedBefore == this.inputBar || this.conversation.getState() == 5)) {
         Message closeEvent = new Message(57);
         this.handleEvent(this.createFloaterEvent(new Floater(this, 1, "关闭聊天", closeEvent, "取消", new Message(11), "此会话已失效，请关闭聊天窗口。")));
         Fetion.s_pageContainer.setHint("");
         return 1;
      } else {
         if(key == 16 && this.inputBar != null && this.inputBar.isTextFieldFocused() && !this.messageList.hasSelection()) {
            if(this.announcementLabel != null) {
               this.setFocus(this.announcementLabel);
               hintText = "OK键进入";
               Fetion.s_pageContainer.setHint(hintText);
               if(this.announcementLabel.isOverflowing()) {
                  this.announcementLabel.startScroll();
               }
            }

            return 3;
         } else if(key == 17) {
            if(focusedBefore == this.announcementLabel && !this.messageList.hasSelection()) {
               if(this.inputBar != null) {
                  this.setFocus(this.inputBar);
                  if(this.inputBar.isTextFieldFocused()) {
                     Fetion.s_pageContainer.setHint("");
                  }
               }

               return 3;
            }
         } else if((key == 14 || key == 15) && this.inputBar != null && focusedBefore == this.messageList) {
            this.setFocus(this.inputBar);
            if(this.inputBar.isTextFieldFocused()) {
               hintText = "";
               Fetion.s_pageContainer.setHint(hintText);
            }

            return 3;
         }

         int result = super.handleCommandKey(key);
         Item focusedAfter = this.getFocusedItem();
         if(key != 12 && key != 13 && key != 11 && this.inputBar != null && focusedAfter == this.inputBar) {
            if(this.inputBar.isTextFieldFocused()) {
               hintText = "";
            } else {
               switch(this.inputBar.selectedButton) {
               case 0:
               case 1:
               case 2:
               case 5:
                  hintText = Labels.names[this.inputBar.selectedButton];
                  break;
               case 3:
                  hintText = this.secondaryLabel;
                  break;
               case 4:
                  hintText = this.primaryLabel;
               }
            }

            Fetion.s_pageContainer.setHint(hintText);
         }

         if((key == 17 || key == 16) && focusedBefore != this.announcementLabel && focusedAfter == this.announcementLabel) {
            hintText = "OK键进入";
            Fetion.s_pageContainer.setHint(hintText);
            if(this.announcementLabel.isOverflowing()) {
               this.announcementLabel.startScroll();
            }
         }

         if(focusedAfter == this.messageList && key != 12 && key != 13) {
            hintText = "按OK键复制";
            Fetion.s_pageContainer.setHint(hintText);
         }

         return result;
      }
   }

   protected final void onBack() {
      if(10 == this.conversation.getType() || "返回".equals(this.getRightSoftKey())) {
         this.unsubscribeUpdates();
         if(this.conversationSource != null) {
            String pendingText;
            if((pendingText = this.conversationSource.pendingText) != null) {
               this.conversationSource.bindConversation(this.conversation);
               this.conversationSource.resume(this.conversationSource.pendingTarget, pendingText);
            }
         }

         this.handleEvent(this.createPageEvent(7, this));
      }

   }

   private void unsubscribeUpdates() {
      this.unsubscribe(5);
      this.unsubscribe(0);
   }

   protected final Message createFloaterEvent(FloaterItem floater) {
      Message event;
      (event = new Message(13)).put("floater", floater);
      return event;
   }

   public final void handleEvent(Message event) {
      switch(event.getType()) {
      case 47: {
         String title = this.conversation.getType() == 6?"信息编辑":"";
         if(this.inputBox != null && this.inputMaxSize == this.inputBox.getMaxSize() && TextField.ANY == this.inputBox.getConstraints()) {
            this.inputBox.setTitle(title);
            this.inputBox.setString(this.inputText);
         } else {
            this.inputBox = null;
            this.inputBox = new TextBox(title, this.inputText, this.inputMaxSize, TextField.ANY);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.addCommand(this.sendCommand);
            this.inputBox.addCommand(this.emojiCommand);
            this.inputBox.addCommand(this.phraseCommand);
            this.inputBox.addCommand(this.textEmoticonCommand);
            this.inputBox.setCommandListener(this);
         }

         this.inputBox.removeCommand(this.insertGroupCallCommand);
         this.inputBox.removeCommand(this.editGroupCallCommand);
         if(this.conversation.getType() == 6) {
            this.inputBox.addCommand(this.insertGroupCallCommand);
            this.inputBox.addCommand(this.editGroupCallCommand);
         }

         if(clipboardReady) {
            this.inputBox.removeCommand(this.pasteCommand);
            this.inputBox.addCommand(this.pasteCommand);
         }

         this.showDisplayable(this.inputBox);
         break;
      }
      case 57: {
         this.unsubscribeUpdates();
         Statistics.record(47);
         HttpRequest request;
         (request = new HttpRequest(315, this)).put("convId", this.conversation.getId());
         request.put("callid", new Long(this.conversation.getCallId()));
         Fetion.getFetionAgent().send(request);
         this.handleEvent(this.createPageEvent(7, null));
         break;
      }
      case 60: {
         Object value;
         if((value = event.get("object")) != null) {
            if(value instanceof String) {
               this.inputText = (String)value;
               return;
            }

            if(value instanceof String[]) {
               this.inputText = ((String[])value)[0];
               this.codeId = ((String[])value)[1];
               return;
            }

            if(value instanceof Hashtable) {
               this.nameReplacements = (Hashtable)value;
               return;
            }
         }
         break;
      }
      case 102:
         this.handleMenuItem((OptionMenu)event.get("object"));
         break;
      case 105: {
         TextBlock selected;
         if((selected = (TextBlock)event.get("object")) == this.announcementLabel) {
            hintText = "OK键进入";
            Fetion.s_pageContainer.setHint(hintText);
            Hashtable params;
            (params = new Hashtable(2)).put("cluster", (Cluster)Fetion.getFetionAgent().getRecord(this.conversation.getPeerId(), 3));
            params.put("page", this);
            this.handleEvent(this.createPageEvent(21, params));
            break;
         }

         if(selected != null) {
            this.inputText = this.inputText + selected.getText();
            this.handleEvent(new Message(130));
            this.getScreen().postEvent(new Message(11));
            break;
         }
         break;
      }
      case 106:
         this.setRightSoftKey("返回");
         this.repaint();
         break;
      case 114:
         this.handleEvent(new Message(47));
         break;
      case 120: {
         if(this.contact == null) {
            this.contact = this.conversation.getMember(this.conversation.getPeerId());
         }

         if(this.contact != null && this.contact.isBlocked()) {
            Floater floater = new Floater(this, 0, "确定", new Message(11), "对方在您的黑名单内，无法向对方发送消息！");
            Message floaterEvent;
            (floaterEvent = new Message(13)).put("floater", floater);
            this.inputText = "";
            hintText = "";
            Fetion.s_pageContainer.setHint(hintText);
            this.handleEvent(floaterEvent);
            this.repaint();
         } else {
            Statistics.record(40);
            Hashtable params;
            (params = new Hashtable(2)).put("page", this);
            params.put("ui", "false");
            this.handleEvent(this.createPageEvent(19, params));
         }
         break;
      }
      case 121: {
         if(this.contact == null) {
            this.contact = this.conversation.getMember(this.conversation.getPeerId());
         }

         if(this.contact != null && this.contact.isBlocked()) {
            Floater floater = new Floater(this, 0, "确定", new Message(11), "对方在您的黑名单内，无法向对方发送消息！");
            Message floaterEvent;
            (floaterEvent = new Message(13)).put("floater", floater);
            this.inputText = "";
            hintText = "";
            Fetion.s_pageContainer.setHint(hintText);
            this.handleEvent(floaterEvent);
            this.repaint();
         } else {
            Statistics.record(41);
            Floater phraseFloater = new Floater(this, 0, "", null, "取消", new Message(11), "");
            TextBlock header = new TextBlock(phraseFloater, phraseFloater.getLeft() + 10, 10, phraseFloater.getWidth() - 20, 0, Labels.names[1], 0);
            phraseFloater.addItem(header);
            int offset = 0;

            for(int index = 0; index < Labels.phrases.length; ++index) {
               TextBlock phrase;
               (phrase = new TextBlock(phraseFloater, phraseFloater.getLeft() + 10, 10 + header.getHeight() + 10 + offset, phraseFloater.getWidth() - 20, 0, Labels.phrases[index], 0)).setTag(String.valueOf(index));
               offset += phrase.getHeight();
               phraseFloater.addItem(phrase);
            }

            Message floaterEvent;
            (floaterEvent = new Message(13)).put("floater", phraseFloater);
            this.getScreen().postEvent(floaterEvent);
         }
         break;
      }
      case 122: {
         Statistics.record(42);
         if(this.contact != null && this.contact.isBlocked()) {
            Floater floater = new Floater(this, 0, "确定", new Message(11), "对方在您的黑名单内或者是陌生人，无法发起多人聊天！");
            Message floaterEvent;
            (floaterEvent = new Message(13)).put("floater", floater);
            this.inputText = "";
            hintText = "";
            Fetion.s_pageContainer.setHint(hintText);
            this.handleEvent(floaterEvent);
            this.repaint();
         } else if(this.conversation.getType() != 2 && this.conversation.getType() != 5) {
            if(this.conversation.getType() != 6 && this.conversation.getType() != 3) {
               this.getScreen().postEvent(this.createPageEvent(20, new Object[]{"选择要邀请加入聊天的好友", this, this.conversation, this.cluster}));
            } else {
               this.getScreen().postEvent(this.createPageEvent(20, new Object[]{"请选择群发短信的好友", this, this.conversation, "true"}));
            }
         } else {
            this.getScreen().postEvent(this.createPageEvent(20, new Object[]{"选择要邀请加入群的好友", this, this.conversation, this.cluster}));
         }
         break;
      }
      case 123: {
         String peerId;
         if((peerId = this.conversation.getPeerId()) != null) {
            this.contact = this.conversation.getMember(peerId);
         }

         if(this.conversation.getType() == 5) {
            this.conversation.setType(2);
            this.hideWarning();
            this.cluster = (Cluster)Fetion.getFetionAgent().getRecord(this.conversation.getPeerId(), 3);
            if(this.cluster != null && this.cluster.getReceivePolicy() == 3) {
               this.showWarning("该群已被屏蔽，无法接收群消息。");
            }

            this.setPrimaryLabel(Labels.names[6]);
            this.inputBar.setSmsMode(false);
            this.inputBar.setButtonEnabled(5, true);
            this.setInputMaxSize(this.smsLengthLimit);
         } else if(this.conversation.getType() == 2) {
            this.conversation.setType(5);
            this.showWarning("发送群短信");
            this.setPrimaryLabel("飞信消息");
            this.inputBar.setSmsMode(true);
            this.setInputMaxSize(this.groupLengthLimit);
         } else if(this.conversation.getType() == 3) {
            Statistics.record(44);
            this.conversation.setType(1);
            this.hideWarning();
            this.checkSendStatus();
            this.setPrimaryLabel(Labels.names[4]);
            this.inputBar.setSmsMode(false);
            this.setInputMaxSize(this.smsLengthLimit);
            if(this.contact.getPresence() != 400 && this.contact.getPresence() != 600 && this.contact.getPresence() != 100) {
               this.inputBar.setButtonEnabled(3, true);
               this.setSecondaryLabel("群发短信");
               this.setInputMaxSize(this.groupLengthLimit);
            } else {
               this.inputBar.setButtonEnabled(3, false);
               this.setSecondaryLabel("多人聊天");
               this.setInputMaxSize(this.smsLengthLimit);
            }

            this.inputBar.setButtonEnabled(4, false);
         } else if(this.contact != null && !this.contact.getClientAddress().equals("0.0:0:0")) {
            Statistics.record(43);
            this.showWarning("飞信短信——发送到对方手机");
            this.conversation.setType(3);
            this.setSecondaryLabel("群发短信");
            this.setPrimaryLabel("飞信消息");
            this.inputBar.setSmsMode(true);
            this.setInputMaxSize(this.groupLengthLimit);
            this.inputBar.setButtonEnabled(3, false);
         }

         if(this.contact == null || !this.contact.getClientAddress().equals("0.0:0:0")) {
            this.inputBar.setButtonEnabled(4, true);
         }

         if(this.contact != null && this.contact.isSmsOnly()) {
            this.inputBar.setButtonEnabled(3, true);
            this.inputBar.setSmsMode(false);
            this.setInputMaxSize(this.smsLengthLimit);
            this.inputBar.setButtonEnabled(4, true);
         }

         this.updateTitle();
         hintText = this.primaryLabel;
         Fetion.s_pageContainer.setHint(hintText);
         break;
      }
      case 126: {
         HttpRequest request;
         (request = new HttpRequest(321, null)).put("conversation_atds", event.get("target"));
         request.put("callid", new Long(this.conversation.getCallId()));
         FetionContext.getFetionAgent().send(request);
         break;
      }
      case 130: {
         Hashtable personalized = new Hashtable();
         if(this.nameReplacements != null) {
            String[] memberUris;
            String[] names = new String[(memberUris = this.conversation.getMemberUris()).length];
            // keep only the first salutation placeholder, then fill it in once per member
            int markerIndex = this.inputText.indexOf("{称呼}");
            if(markerIndex != -1) {
               String prefix = this.inputText.substring(0, markerIndex + "{称呼}".length());
               this.inputText = prefix + Resources.replaceText(this.inputText.substring(markerIndex + "{称呼}".length()), "{称呼}", "");
            }

            for(int index = 0; index < memberUris.length; ++index) {
               names[index] = (String)this.nameReplacements.get(memberUris[index]);
               if(names[index] == null) {
                  names[index] = this.conversation.getMember(memberUris[index]).getName();
               }

               personalized.put(memberUris[index], Resources.replaceText(this.inputText, "{称呼}", names[index]));
            }

            this.nameReplacements = null;
         } else {
            if(this.contact == null) {
               this.contact = this.conversation.getMember(this.conversation.getPeerId());
            }

            if(this.contact != null && this.contact.isBlocked()) {
               Floater floater = new Floater(this, 0, "确定", new Message(11), "对方在您的黑名单内，无法向对方发送消息！");
               Message floaterEvent;
               (floaterEvent = new Message(13)).put("floater", floater);
               this.inputText = "";
               hintText = "";
               Fetion.s_pageContainer.setHint(hintText);
               this.handleEvent(floaterEvent);
               this.repaint();
               return;
            }
         }

         String nickname = "";
         String selfUri = null;
         UserInfo self;
         if((self = (UserInfo)this.userRecords[0]) != null) {
            nickname = self.getNickname();
            selfUri = self.getUri();
         }

         MessageRecord sent = new MessageRecord(0L, null, this.inputText, null, 0, nickname, null);
         this.messageList.addMessage((String)sent.getContent(), selfUri, nickname, Resources.currentTime());
         HttpRequest request;
         (request = new HttpRequest(316, this)).put("callid", new Long(this.conversation.getCallId()));
         request.put("cseqid", new Integer(this.conversation.nextSequence()));
         request.put("msg_content", this.inputText);
         if(personalized.size() > 1) {
            request.put("muti_msg_content", personalized);
         }

         request.put("conversation", this.conversation);
         if(!"".equals(this.codeId)) {
            request.put("code_ID", this.codeId);
            request.put("platform", "JE2.0-GENERIC-COMMON");
            this.codeId = "";
         }

         Fetion.getFetionAgent().send(request);
         this.inputText = "";
         Fetion.switchPage(this);
         this.repaint();
         break;
      }
      case 135:
         clipboardText = this.messageList.getSelectedEntry().getContentText();
         clipboardReady = true;
         hintText = "按OK键复制";
         Fetion.s_pageContainer.setHint(hintText);
         break;
      case 142: {
         String[] memberUris;
         Contact[] members = new Contact[(memberUris = this.conversation.getMemberUris()).length];

         for(int index = 0; index < members.length; ++index) {
            members[index] = this.conversation.getMember(memberUris[index]);
         }

         this.getScreen().postEvent(this.createPageEvent(102, new Object[]{"定时短信", this, members}));
         break;
      }
      case 143: {
         String[] memberUris;
         Contact[] members = new Contact[(memberUris = this.conversation.getMemberUris()).length];

         for(int index = 0; index < memberUris.length; ++index) {
            members[index] = this.conversation.getMember(memberUris[index]);
         }

         Hashtable params;
         (params = new Hashtable(4)).put("page", this);
         params.put("name", members);
         params.put("/", (Integer)event.get("object"));
         params.put("聊天", (StringBuffer)event.get("keywords"));
         params.put("0", new Integer(this.inputMaxSize));
         if(this.nameReplacements != null) {
            params.put("好友姓名", this.nameReplacements);
         }

         this.handleEvent(this.createPageEvent(103, params));
         break;
      }
      case 145: {
         if(this.contact == null) {
            this.contact = this.conversation.getMember(this.conversation.getPeerId());
         }

         if(this.contact != null && this.contact.isBlocked()) {
            Floater floater = new Floater(this, 0, "确定", new Message(11), "对方在您的黑名单内，无法向对方发送消息！");
            Message floaterEvent;
            (floaterEvent = new Message(13)).put("floater", floater);
            this.inputText = "";
            hintText = "";
            Fetion.s_pageContainer.setHint(hintText);
            this.handleEvent(floaterEvent);
            this.repaint();
         } else {
            Statistics.record(113);
            this.getScreen().postEvent(this.createPageEvent(108, new Object[]{null, this}));
         }
         break;
      }
      default:
         super.handleEvent(event);
      }

   }

   private void handleMenuItem(OptionMenu menu) {
      String label;
      if("复制".equals(label = menu.getSelectedText())) {
         clipboardText = this.messageList.getSelectedEntry().getContentText();
         clipboardReady = true;
      } else if("返回".equals(label)) {
         this.handleEvent(new Message(11));
         this.handleEvent(this.createPageEvent(7, null));
      } else if("邀请好友".equals(label)) {
         this.getScreen().postEvent(this.createPageEvent(20, new Object[]{"选择要邀请加入群的好友", this, this.conversation, this.cluster}));
      } else if("查看详情".equals(label)) {
         Message detailEvent;
         (detailEvent = new Message(23)).put("target", this.systemNotice);
         this.handleEvent(detailEvent);
      } else if(!"关闭聊天".equals(label) && !"删除".equals(label)) {
         if("拨打电话".equals(label)) {
            if(this.conversation.getPeerId() != null && this.conversation.getPeerId() != null && this.conversation.getPeerId().length() > 2) {
               Contact peer = this.conversation.getMember(this.conversation.getPeerId());
               Message callEvent;
               (callEvent = new Message(24)).put("target", peer.getMobileNumber());
               Floater floater = new Floater(this, 0, "确定", callEvent, "取消", new Message(11), "本次通话通过手机发起，将产生资费。确定呼叫？");
               Message floaterEvent;
               (floaterEvent = new Message(13)).put("floater", floater);
               this.handleEvent(floaterEvent);
               Statistics.record(46);
               Fetion.s_pageContainer.setHint("");
            }
         } else if("查看资料".equals(label)) {
            if(this.conversation.getPeerId() != null) {
               Contact peer = this.conversation.getMember(this.conversation.getPeerId());
               Message profileEvent;
               (profileEvent = new Message(31)).put("user_id", peer.getId());
               profileEvent.put("uri", peer.getUri());
               profileEvent.put("page_no", this);
               profileEvent.put("suspending_msg", "正在获取好友信息，请稍候...");
               this.getScreen().postEvent(profileEvent);
               Statistics.record(45);
               Fetion.s_pageContainer.setHint("");
            }
         } else if("查看群资料".equals(label)) {
            if(this.conversation.getPeerId() != null) {
               Statistics.record(66);
               Hashtable params = new Hashtable(2);
               params.put("cluster", (Cluster)Fetion.getFetionAgent().getRecord(this.conversation.getPeerId(), 3));
               params.put("page", this);
               this.handleEvent(this.createPageEvent(21, params));
            }
         } else if("加为好友".equals(label)) {
            Hashtable params = new Hashtable();
            params.put("object", this.contact);
            params.put("page_no", this);
            this.getScreen().postEvent(this.createPageEvent(3, params));
         } else if("查看群成员".equals(label)) {
            if(this.conversation.getPeerId() != null) {
               Statistics.record(65);
               Hashtable params = new Hashtable(2);
               params.put("cluster", (Cluster)Fetion.getFetionAgent().getRecord(this.conversation.getPeerId(), 3));
               params.put("page", this);
               this.handleEvent(this.createPageEvent(30, params));
            }
         } else if("历史记录".equals(label)) {
            Statistics.record(121);
            if(this.loginType == 3) {
               this.showNotice("只支持使用\"一键登录\"的用户查看。", 1);
            } else if(this.conversation.getPeerId() != null) {
               Hashtable params = new Hashtable();
               params.put("object", this.contact.getName());
               params.put("page_no", this);
               params.put("user_id", this.contact.getId());
               params.put("uri", this.contact.getUri());
               params.put("callId", String.valueOf(this.conversation.getCallId()));
               this.getScreen().postEvent(this.createPageEvent(105, params));
            }
         }
      } else {
         this.handleEvent(new Message(57));
      }
   }

   public final void onDataChanged(Record record, int kind, int change) {
      if(record == null) {
         return;
      }
      if(change == 4) {
         return;
      }
      if(kind == 5) {
         if(this.conversation == record) {
            this.updateSendMode();
            if(change == 2) {
               HttpRequest request;
               (request = new HttpRequest(315, this)).put("convId", this.conversation.getId());
               request.put("callid", new Long(this.conversation.getCallId()));
               Fetion.getFetionAgent().send(request);
               this.handleEvent(this.createPageEvent(7, null));
               return;
            }

            ConversationItem[] items = this.conversation.getPendingItems();

            for(int index = 0; index < items.length; ++index) {
               ConversationItem item;
               Object payload;
               if((payload = (item = items[index]).getPayload()) instanceof MessageRecord) {
                  MessageRecord message = (MessageRecord)payload;
                  if(item.getStatus() == 0) {
                     Contact sender;
                     if((sender = message.getSender()) != null) {
                        String senderName = sender.getName();
                        this.messageList.addMessage((String)message.getContent(), message.getSenderUri(), senderName, Resources.formatTime(message.getTime(), (byte)6, true));
                     } else if("sip:-111111".equals(message.getSenderUri()) || "sip:-123456".equals(message.getSenderUri())) {
                        this.messageList.addMessage((String)message.getContent(), message.getSenderUri(), "系统消息", Resources.formatTime(message.getTime(), (byte)6, true));
                        if(this.conversation.getMemberCount() > 1) {
                           this.setStatusIcons(6, -1);
                        }
                     }
                  }
               }
            }

            this.updateStatusIcons(this.conversation);
            this.updateTitle();
            this.checkSendStatus();
            this.markRead();
            this.repaint();
         }
      } else if(kind == 0) {
         if(this.contact != null && this.contact.getId() != null && this.contact.getId().equals(record.getId())) {
            if(this.contact != record) {
               String oldUri = this.contact.getUri();
               this.contact = (Contact)record;
               this.conversation.putMember(this.contact.getUri(), this.contact);
               this.conversation.removeMember(oldUri);
            }

            int type = this.conversation.getType();
            if(this.conversation.getMemberCount() == 1) {
               if(this.contact == null) {
                  this.contact = this.conversation.getMember(this.conversation.getPeerId());
               }

               if(this.contact != null) {
                  int presence = this.contact.getPresence();
                  if(type == 1 && presence == 0) {
                     this.conversation.setType(7);
                  } else if(type == 7 && presence != 0) {
                     this.conversation.setType(1);
                  }

                  if(this.contact.isSmsOnly()) {
                     this.conversation.setType(3);
                  }
               }
            }

            this.updateSendMode();
            this.checkSendStatus();
         }
      } else if(kind == 3) {
         Cluster changedCluster = (Cluster)record;
         if(record.getId().equals(this.conversation.getPeerId())) {
            String announcement;
            if(!Resources.isBlank(announcement = changedCluster.getAnnouncement()) && !this.containsWidget(this.announcementLabel)) {
               this.announcementLabel = new TextBlock(this, this.contentLeft + 4, 0, this.contentWidth, this.rowHeight, "群公告：" + announcement, 3);
               this.announcementLabel.setFocusable(false);
               this.announcementLabel.setColor(16711680);
               this.messageList.setHeight(this.messageList.getHeight() - this.announcementLabel.getHeight());
               this.relayout();
               this.insertWidget(this.announcementLabel, this.containsWidget(this.warningLabel)?1:0);
               this.groupNotice = announcement;
            } else if(this.containsWidget(this.announcementLabel) && !Resources.isBlank(announcement) && !announcement.equals(this.groupNotice)) {
               this.groupNotice = announcement;
               this.announcementLabel.setText("群公告：" + this.groupNotice);
               this.announcementLabel.setWidth(this.contentWidth);
            } else if(Resources.isBlank(announcement) && this.containsWidget(this.announcementLabel)) {
               this.removeWidget(this.announcementLabel);
               this.messageList.setHeight(this.messageList.getHeight() + this.announcementLabel.getHeight());
               this.removeWidget(this.messageList);
               this.insertWidget(this.messageList, this.containsWidget(this.warningLabel)?1:0);
            }
         }
      }

   }

   public final void onDataChangedAll(Record[] records, int kind, int change) {
      if(records == null) {
         return;
      }
      if(change == 4) {
         return;
      }
      if(kind == 5 || kind == 0 || kind == 3) {
         for(int index = 0; index < records.length; ++index) {
            this.onDataChanged(records[index], kind, change);
         }

         this.updateStatusIcons(this.conversation);
      }

      this.updateTitle();
   }

   public final void markRead() {
      if(this.conversation != null && this.autoRefresh) {
         this.conversation.clearUnread();
         this.refreshScreen(this.getScreen());
      }

   }

   public final void disableAutoRefresh(boolean disabled) {
      this.autoRefresh = false;
   }

   private void setInputText(String text) {
      if(text != null) {
         this.inputText = text;
      }

   }

   private void setInputMaxSize(int maxSize) {
      this.inputMaxSize = maxSize;
   }

   public final Contact getContact() {
      return this.contact;
   }

   public final String getStatusText() {
      return hintText;
   }

   public final int getConversationType() {
      return this.conversation.getType();
   }

   public final boolean hasMultipleMembers() {
      if(this.conversation == null) {
         return false;
      } else {
         return this.conversation.getMemberCount() > 1;
      }
   }

   private void setPrimaryLabel(String label) {
      this.primaryLabel = label;
   }

   private void setSecondaryLabel(String label) {
      this.secondaryLabel = label;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(displayable == this.alertDialog) {
         this.alertDialog = null;
      } else {
         if(displayable == this.inputBox) {
            if(command == this.sendCommand) {
               String text = this.inputBox.getString();
               if(!"".equals(text)) {
                  Statistics.record(48);
                  this.setInputText(text);
                  this.handleEvent(new Message(130));
                  this.inputBox.setString("");
                  this.inputBox.setTitle("");
                  this.showDisplayable(null);
               }

               return;
            }

            if(command == this.backCommand) {
               this.setInputText(this.inputBox.getString());
               this.inputBox.setString("");
               this.inputBox.setTitle("");
               this.showDisplayable(null);
               return;
            }

            if(command == this.pasteCommand) {
               Statistics.record(50);
               int caret = this.inputBox.getCaretPosition();
               int remaining;
               if((remaining = this.inputMaxSize - this.inputBox.getString().length()) > clipboardText.length()) {
                  this.inputBox.insert(clipboardText, caret);
               } else {
                  this.inputBox.insert(clipboardText.substring(0, remaining), caret);
               }
               return;
            }

            if(command == this.emojiCommand) {
               this.inputText = "";
               Hashtable params = new Hashtable(6);
               params.put("page", this);
               params.put("ui", "true");
               params.put("/", new Integer(this.inputBox.getCaretPosition()));
               params.put("聊天", new StringBuffer(this.inputBox.getString()));
               params.put("0", new Integer(this.inputMaxSize));
               this.handleEvent(this.createPageEvent(19, params));
               this.showDisplayable(null);
               return;
            }

            if(command == this.textEmoticonCommand) {
               Statistics.record(115);
               this.inputText = "";
               Hashtable params = new Hashtable(6);
               params.put("page", this);
               params.put("ui", "true");
               params.put("/", new Integer(this.inputBox.getCaretPosition()));
               params.put("聊天", new StringBuffer(this.inputBox.getString()));
               params.put("0", new Integer(this.inputMaxSize));
               this.handleEvent(this.createPageEvent(108, params));
               this.showDisplayable(null);
               return;
            }

            if(command == this.phraseCommand) {
               this.inputText = "";
               if(this.phraseList == null) {
                  this.phraseList = new List(Labels.names[1], Choice.IMPLICIT, Labels.phrases, null);
                  this.phraseList.addCommand(this.backCommand);
                  this.phraseList.setCommandListener(this);
               }

               this.showDisplayable(this.phraseList);
               return;
            }

            if(command == this.insertGroupCallCommand) {
               if(this.inputBox.getString().indexOf("{称呼}") != -1) {
                  this.showConfirm("编辑提示", "已经插入群发称呼");
                  return;
               }

               String text;
               if((text = this.inputBox.getString()).length() > this.inputMaxSize - "{称呼}".length()) {
                  this.showConfirm("编辑提示", "短息内容过多无法插入群发称呼。");
                  return;
               }

               Statistics.record(101);
               this.inputText = "";
               Message salutationEvent;
               (salutationEvent = new Message(143)).put("object", new Integer(this.inputBox.getCaretPosition()));
               salutationEvent.put("keywords", new StringBuffer(this.inputBox.getString()));
               this.handleEvent(salutationEvent);
               this.showDisplayable(null);
               return;
            }

            if(command == this.editGroupCallCommand) {
               if(this.inputBox.getString().indexOf("{称呼}") != -1) {
                  Statistics.record(102);
                  this.inputText = "";
                  Message salutationEvent;
                  (salutationEvent = new Message(143)).put("object", new Integer(this.inputBox.getCaretPosition()));
                  salutationEvent.put("keywords", new StringBuffer(this.inputBox.getString()));
                  this.handleEvent(salutationEvent);
                  this.showDisplayable(null);
                  return;
               }

               this.showConfirm("编辑提示", "请插入群发称呼后使用该功能");
               return;
            }

            return;
         }

         if(displayable != this.phraseList) {
            return;
         }

         String phrase = "";
         StringBuffer buffer = new StringBuffer(this.inputBox.getString());
         if(command != this.backCommand) {
            phrase = this.phraseList.getString(this.phraseList.getSelectedIndex());
            Statistics.record(51);
         }

         int remaining;
         if((remaining = this.inputMaxSize - buffer.length()) > 0 && !Resources.isBlank(phrase)) {
            if(remaining < phrase.length()) {
               phrase = phrase.substring(0, remaining);
            }

            buffer.insert(this.inputBox.getCaretPosition(), phrase);
            this.inputBox.setString(buffer.toString());
         }
      }

      this.showDisplayable(this.inputBox);
   }

   private void showConfirm(String title, String text) {
      this.alertDialog = new Alert(title, text, null, AlertType.CONFIRMATION);
      this.alertDialog.setTimeout(Alert.FOREVER);
      this.alertDialog.addCommand(new Command("知道了", Command.OK, 1));
      this.alertDialog.setCommandListener(this);
      this.showDisplayable(this.alertDialog);
   }
}
