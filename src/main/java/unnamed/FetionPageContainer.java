/*
 * Hosts the client's single main screen: one current BasePage sits inside a frame of toolbar, tab
 * bar, status icons and footer text, with a FloaterPanel of dialogs and menus on top, and
 * cacheable pages are kept in a table keyed by page type so switching back reuses them. Keys and
 * pointer events go to the floater panel first, then to the current page, then to the tab bar,
 * each step running only while bit 0 of the result is still clear. handleCommand turns Message
 * types into page changes, dialogs or HttpRequests sent through the agent, while handleResponse,
 * handleNotify and handleEvent react to replies, server notices and scheduled tasks. The login
 * sequence runs through these: a login query, an optional configuration fetch, then the IM login
 * whose success shows the recent page and sets loggedIn. Page geometry everywhere is the screen
 * height minus getTopMargin and getTitleHeight for the page type, so those two methods and the
 * header drawing in paintPage must agree.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

/**
 * Besides hosting pages, it listens to the agent: the constructor registers it for agent notices,
 * record changes and settings, and most HttpRequests built here pass it as the reply target.
 */
public final class FetionPageContainer extends Screen implements PageContainer, SettingListener, RequestListener, ContactListener, AgentListener {
    /**
     * Gives access to the Display for switching Displayables and to repaint, which most state
     * changes here end with.
     */
    private DisplayController displayModule;
    /**
     * Static, so it is fetched once when the class loads; the static initServiceFlag relies on it.
     */
    private static FetionAgent fetionAgent = Fetion.getFetionAgent();

    /**
     * Static so getCurrentUser works without an instance; stays null until onUserInfoChanged runs,
     * and while null the tab header draws no nickname.
     */
    private static String currentUser = null;
    /**
     * Footer text drawn centred at the bottom. paintPage shows it only on certain page kinds and
     * otherwise overwrites it with the clock, so an empty value there means the time is shown.
     */
    private String pageTitle = "";
    /**
     * Copy of pageTitle taken by showPage and by message 13, restored by message 11 and
     * resetPageTitle, so closing a dialog brings back the footer that was there before it.
     */
    private String previousPageTitle = "";
    /**
     * Full-screen overlay for dialogs and menus; it paints after the page and gets every input
     * event before the page.
     */
    private FloaterPanel floaterPanel;
    /**
     * Page cache keyed by Integer page type. createPage returns a cached page before building one,
     * so a cached page stays until logout clears the table.
     */
    private Hashtable pages = new Hashtable(5);
    /**
     * Set by the constructor and replaced by showPage, changePage and switchPage; most methods use
     * it without a null check.
     */
    private BasePage currentPage;
    /**
     * Five tabs; the index order is contact 7, recent 2, services 6, contact list 101, weather 25,
     * as used by showPage, switchPage and getTabPageId.
     */
    private TabBar tabBar;
    /**
     * y where tab page content begins: top plus toolbar height plus tab bar height; updateLayout
     * recomputes it and moves cached pages there.
     */
    private int contentTop;
    /**
     * Sum of unread counts of non-muted conversations, rebuilt by onItemsUpdated. A positive value
     * shows the message icon and count and enables both the RIGHT-key jump and the tap target to
     * the contact page.
     */
    private int unreadCount;
    /**
     * The field, not the constructor's local of the same name. Cleared by a successful IM login
     * and set again by notice 601; while set, a dropped connection goes to retryConnect instead of
     * straight to a dialog.
     */
    private boolean autoLogin = true;
    /**
     * Set when registration succeeds (reply 202) and also when the phone book match prompt is
     * queued after login; read through isRegistered.
     */
    private boolean registered;
    /**
     * True from a successful registration until the first IM login after it, which then offers the
     * profile form instead of the phone book match.
     */
    private boolean pendingRegistration;
    /**
     * Set when the phone book match prompt is queued after login; cleared through
     * clearPimSyncPending.
     */
    private boolean pimSyncPending;
    /**
     * Set by a successful IM login. While set, fetchConfig sends nothing, and message 27 clears it
     * instead of attaching the network type.
     */
    private boolean loggedIn;
    /**
     * Marks that the server or a failure ended the session; notice 601 does not reconnect while
     * this and autoLogin are both set, and message 43 clears it when logging in again.
     */
    private boolean loggedOutByServer;
    /**
     * Set when the first-login page 111 is shown, so the profile and phone book prompts of the
     * same login are skipped.
     */
    private boolean welcomeSent;
    /**
     * Lets the access-refused path in handleEvent suggest friends only once; logout clears it.
     */
    private boolean contactsRead;
    /**
     * Last notify sound player; kept so a new sound is skipped while it is still playing.
     */
    private Player ringtonePlayer;
    /**
     * Time of the last IM login. Online notices within two minutes of it are silent, and
     * checkUpgrade uses it as the timestamp for its three-day gap.
     */
    private long lastLoginTime;
    /**
     * Account and password of a type 3 login, filled by login and used again by message 200 for a
     * password relogin; the password is saved as a record after a successful IM login.
     */
    private String userName;
    private String userPassword;
    /**
     * Login kind. Type 3 sends account and password with login_access 3; any other value sends
     * login_access 1 only. Saved as a record after a successful login and reused by the
     * constructor's automatic login.
     */
    private int networkType;
    /**
     * Set from outside through setAccountLevel; showing the weather tab treats 3 or more as
     * allowing the weather list.
     */
    private int accountLevel;
    /**
     * Index into RETRY_DELAYS, advanced by each reconnect attempt and reset to 0 by a successful
     * IM login.
     */
    private int retryCount;
    /**
     * Fallback logout task scheduled after a configuration refresh; removed when the logout reply
     * carrying logout_type arrives first.
     */
    private ExpiringEntry timerTask;

    /**
     * Waits in milliseconds before the first, second and third reconnect attempt; the array length
     * caps attempts at three before the user is asked.
     */
    private static final int[] RETRY_DELAYS = {1000, 10000, 20000};
    /**
     * State value from UserInfo, picking the small overlay drawn on the logo in tab headers.
     */
    private static int networkState;
    /**
     * One font line plus 2 px. Static because getTopMargin is static; paintPage and updateLayout
     * recompute it so font changes take effect.
     */
    private static int toolBarHeight = fontHeight + 2;

    /**
     * Takes the size of whatever Displayable is current when it is built. After listeners and the
     * initial tab pages are set up, an automatic login is tried when the stored auto-login flag is
     * "true" and a network type is stored; if it starts, the full-screen page 28 is shown,
     * otherwise the home page 0 below its 38 px header band.
     */
    public FetionPageContainer(DisplayController displayModule) {
        super(null, 0, 0, displayModule.display.getCurrent().getWidth(), displayModule.display.getCurrent().getHeight());
        this.displayModule = displayModule;
        // Covers the whole screen, headers included, because dialogs are drawn over everything.
        this.floaterPanel = new FloaterPanel(this, 0, 0, width, height);
        // The tab bar starts 39 px right of the left edge, leaving room for the logo panel
        // paintPage draws beside it, and sits just below the toolbar.
        this.tabBar = new TabBar(this, left + 39, top + toolBarHeight, width - (left + 39));
        // Example: top 0, a 16 px toolbar and a 24 px tab bar give 40.
        contentTop = top + toolBarHeight + tabBar.getHeight();
        fetionAgent.addAgentListener(this);
        // Registers for record type 5; onItemsUpdated acts only when the reported subtype is 5 and
        // type is 4.
        fetionAgent.addRecordListener(this, 5);
        fetionAgent.addSettingListener(this);
        // Runs before the automatic login so the contact, services and contact list pages exist
        // when login replies start arriving.
        initPages();
        Record autoLoginRecord = FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.AUTO_LOGIN, 10);
        ConfigEntry autoLoginEntry = null;
        if (autoLoginRecord != null) {
            autoLoginEntry = (ConfigEntry) autoLoginRecord;
        }
        // This local hides the field of the same name, which keeps its initial true.
        boolean autoLogin = false;
        if (autoLoginEntry != null && "true".equals(autoLoginEntry.getValue())) {
            Record typeRecord = fetionAgent.getRecord(ConfigKeys.NETWORK_TYPE, 10);
            ConfigEntry typeEntry = null;
            if (typeRecord != null) {
                typeEntry = (ConfigEntry) typeRecord;
            }
            if (typeEntry != null) {
                // startLogin returns false only for type 3 without a stored account; a stored type
                // that is not a number makes parseInt throw out of the constructor.
                autoLogin = startLogin(Integer.parseInt(typeEntry.getValue()));
            }
        }

        if (autoLogin) {
            // Page 28 takes the whole screen at y 0, since getTopMargin and getTitleHeight are
            // both 0 for it.
            currentPage = createPage(28, 0, 0, width, height, null);
        }

        // Reached when no automatic login started; the home page sits at y 38 under the gradient
        // band paintPage draws for types 0 and 17.
        if (currentPage == null) {
            currentPage = createPage(0, 0, 38, width, height - 38, null);
        }
    }

    /**
     * initPages
     */
    private void initPages() {
        // Builds three tab pages early with tab geometry, so the contact page exists for
        // filterContacts and the contact list page for the first-login page data. logout calls
        // this again after clearing the cache.
        BasePage page = null;
        page = createPage(101, 0, getTopMargin(101) + getTitleHeight(101), width,
                height - getTopMargin(101) - getTitleHeight(101), null);
        if (page != null && page.isCacheable()) {
            pages.put(Resources.toInteger(101), page);
        }

        page = createPage(6, 0, getTopMargin(6) + getTitleHeight(6), width,
                height - getTopMargin(6) - getTitleHeight(6), null);
        if (page != null && page.isCacheable()) {
            pages.put(Resources.toInteger(6), page);
        }
        page = createPage(7, 0, getTopMargin(7) + getTitleHeight(7), width,
                height - getTopMargin(7) - getTitleHeight(7), null);
        if (page != null && page.isCacheable()) {
            pages.put(Resources.toInteger(7), page);
        }

    }


    public final boolean isFullScreen() {
        return false;
    }

    protected final int getLeftInset() {
        return 0;
    }

    /**
     * Width goes to the current page separately because it need not be in the cache, then to every
     * cached page and to the overlay.
     */
    public final void setWidth(int w) {
        width = w;
        tabBar.setWidth(w);
        currentPage.setWidth(w);
        Enumeration cachedPages = pages.elements();
        BasePage page = null;
        while (cachedPages.hasMoreElements()) {
            page = (BasePage) cachedPages.nextElement();
            if (page != null) {
                page.setWidth(w);
            }
        }
        floaterPanel.setWidth(w);
    }

    /**
     * updateLayout
     */
    public final void updateLayout() {
        // Recomputes the toolbar height from the current font, then re-places the tab bar and
        // every cached page below it.
        toolBarHeight = fontHeight + 2;
        tabBar.setY(top + toolBarHeight);
        tabBar.relayout();

        contentTop = top + toolBarHeight + tabBar.getHeight();
        Enumeration cachedPages = pages.elements();
        BasePage page = null;
        while (cachedPages.hasMoreElements()) {
            page = (BasePage) cachedPages.nextElement();
            if (page != null) {
                // Every cached page is moved to contentTop, the tab page layout, and given the
                // rest of the height.
                page.setY(contentTop);
                page.setHeight(height - contentTop);
                // Contact and recent pages then recompute their own inner layout.
                if (page.getPageType() == 7) {
                    ((ContactPage) page).updateLayout();
                } else if (page.getPageType() == 2) {
                    ((RecentPage) page).updateLayout();
                } else if (page.getPageType() == 101) {
                    // For the contact list, the title block is replaced only if it is on the page,
                    // by a new TextBlock with the same position, width and text and height 0; the
                    // list is then resized to the content height, the page relaid out and focus
                    // returned to the list.
                    final ContactListPage contactListPage = ((ContactListPage) page);
                    if (contactListPage.containsItem(contactListPage.titleBlock)) {
                        contactListPage.removeItem(contactListPage.titleBlock);
                        contactListPage.titleBlock = new TextBlock(contactListPage, contactListPage.titleBlock.getX(),
                                contactListPage.titleBlock.getY(), contactListPage.titleBlock.getWidth(), 0,
                                contactListPage.titleBlock.getText(), 0);
                        contactListPage.addItem(contactListPage.titleBlock);
                    }
                    contactListPage.list.setHeight(contactListPage.getContentHeight());
                    contactListPage.relayout();
                    contactListPage.setFocus(contactListPage.getList());
                }
            }
        }

    }

    public final void setHeight(int h) {
        // Each page loses its top margin, and tab pages also the tab bar height. For example, with
        // h = 320, a 16 px toolbar and a 24 px tab bar, tab pages get 280 px and the chat page 304 px.
        height = h;
        currentPage.setHeight(h - getTopMargin(currentPage.getPageType()) - getTitleHeight(currentPage.getPageType()));
        Enumeration cachedPages = pages.elements();
        BasePage page = null;
        while (cachedPages.hasMoreElements()) {
            page = (BasePage) cachedPages.nextElement();
            if (page != null) {
                page.setHeight(h - getTopMargin(page.getPageType()) - getTitleHeight(page.getPageType()));
            }
        }
        floaterPanel.setHeight(h);
    }

    /**
     * Draws back to front: header band, chat header or tab header, the current page, the status
     * icons, then the overlay and footer. Returns true when any part wants another frame; a
     * visible unread count always does.
     */
    public final boolean paintPage(Graphics g, int inc, boolean requirePress) {
        boolean needUpdate = false;

        g.setColor(0xffffff);

        // The 38 px band matches getTopMargin for types 0 and 17.
        if (currentPage.getPageType() == 17 || currentPage.getPageType() == 0) {
            Resources.fillGradient(g, currentPage.getX(), 0, width, 38, SplashCanvas.colorAt(1),
                    SplashCanvas.colorAt(2));
            g.drawImage(ImageResources.logo, currentPage.getX() + 5, 0, 0);
            // By precedence this is (34 - fontHeight) >> 1, centring the text in 34 px; with
            // fontHeight 16 it starts at y 9.
            g.drawString("欢迎使用飞信", currentPage.getWidth() >> 1, 34 - fontHeight >> 1, Graphics.HCENTER | Graphics.TOP);
        }

        // Right end of the status icon strip at eight ninths of the width: with width 240 it is
        // left + 213.
        int headerRight = left + (width << 3) / 9;

        // Space is kept for the status icons drawn further down. Without unread messages the sound
        // icon starts at headerRight - 26, so headerRight - 28 leaves a 2 px gap. With unread
        // messages the count is w + 2 px wide and its icon is 14 px, so the message icon starts at
        // headerRight - 42 - w and the title stops 2 px before it.
        int titleRight;
        if (unreadCount > 0) {
            titleRight = headerRight - 42 - (font.stringWidth(String.valueOf(unreadCount)) + 2);
        } else {
            titleRight = headerRight - 28;
        }
        // The page gets this bound before it paints.
        currentPage.setTitleRight(titleRight);

        // Chat page header: a gradient above the page and, for a chat with one contact, the
        // contact's presence icon, else one frame of the page icon strip.
        if (currentPage.getPageType() == 8) {
            Resources.fillGradient(g, left, 0, width, currentPage.getY(), SplashCanvas.colorAt(1),
                    SplashCanvas.colorAt(2));
            int iconX = 0;
            Buddy contact = null;
            int conversationType = 0;
            ChatPage chatPage = null;
            // chatPage is assigned whenever the page is a ChatPage; contact and conversationType
            // are read only when it has a single member, so chats with several members take the
            // icon strip branch.
            if (currentPage instanceof ChatPage && !(chatPage = (ChatPage) currentPage).hasMultipleMembers()) {
                contact = chatPage.getContact();
                conversationType = chatPage.getConversationType();
            }
            if (chatPage != null) {
                if (contact != null && currentPage.getIconIndex() != 7 && conversationType != 10) {
                    Resources.drawContactIcon(g, false, contact.getPresence(), contact.getClientType(),
                            contact.getCarrierState(), contact.getServiceState(), contact.getUserType(),
                            contact.getIdentityType(), left + 16 - 2, toolBarHeight - 16 >> 1);
                } else if (currentPage.getIconIndex() != -1) {
                    // Shifts the strip so frame iconIndex lands at left + 8, and the 16 px clip
                    // hides the rest; with iconIndex 2 the strip starts at left - 24.
                    iconX = left + 8 - 16 * currentPage.getIconIndex();
                    g.setClip(left + 8, top, 16, currentPage.getY());
                    g.drawImage(ImageResources.pageIcons, iconX, currentPage.getY() >> 1, Graphics.LEFT |
                            Graphics.VCENTER);
                }
            }

            String title = null;
            if ((title = currentPage.getTitle()) != null) {
                // Room left after two 16 px icon slots and a 5 px gap; the text starts at left +
                // 32. The clip is reset because the icon branch narrowed it.
                title = Resources.truncate(titleRight - left - 16 - 5 - 16, font, title);
                g.setClip(left, top, width, height);
                g.drawString(title, left + 16 + 16, toolBarHeight - fontHeight >> 1, 0);
            }
        }

        // Tab page header: gradient, nickname, tab bar, and the 39 px logo panel with its border
        // and state overlay.
        if (isTabPage(currentPage.getPageType())) {
            if (currentPage.getPageType() == 7) {
                // Only the contact page forces its tab here; other tab pages rely on showPage or
                // switchPage having selected theirs.
                tabBar.selectTab(0);
            }
            Resources.fillGradient(g, left, 0, width, currentPage.getY(), SplashCanvas.colorAt(1),
                    SplashCanvas.colorAt(2));
            if (currentUser != null) {
                // The nickname starts 9 px right of the logo panel and is cut at titleRight - 44.
                g.drawString(Resources.truncate(titleRight - 39 - 5, font, currentUser), left + 39 + 9,
                        toolBarHeight - fontHeight >> 1, 0);
            }
            // Recomputed on each paint so a font change moves the tab bar before it draws.
            toolBarHeight = fontHeight + 2;
            tabBar.setY(top + toolBarHeight);
            needUpdate = needUpdate | tabBar.paintPage(g, inc, requirePress);
            // The left panel spans toolbar plus tab bar; two nested rectangles give it a 2 px
            // border.
            int leftPanelWidth = 39;
            int iconHeight = 35;
            int leftPanelHeight = tabBar.getY() + tabBar.getHeight();

            g.setColor(SplashCanvas.colorAt(4));
            g.setClip(left, top, leftPanelWidth, leftPanelHeight);
            g.drawRect(left, top, leftPanelWidth - 1, leftPanelHeight - 2);
            g.drawRect(left + 1, top + 1, leftPanelWidth - 3, leftPanelHeight - 4);

            //标志图标y坐标和通道图标y坐标垂直居中
            int titleIconY = ((leftPanelHeight + iconHeight) >> 1) - 9;
            // This is (leftPanelHeight - 35) / 2 because of precedence. It centres the 35 px logo
            // over the toolbar plus the tab bar.
            g.drawImage(ImageResources.logo, left + 5, leftPanelHeight - iconHeight >> 1, 0);
            // The overlay is 9 by 9 at x 25 with its top at titleIconY, the logo's bottom minus 9:
            // with a 40 px header the logo spans 2 to 37 and the overlay 28 to 37, on the logo's
            // lower right. States -1, 100 and 600 pick frames 4, 1 and 0; any other state draws
            // nothing.
            switch (networkState) {
                case -1:
                    Resources.drawFrame(g, ImageResources.statusIcons, 25, titleIconY, 9, 9, 4);
                    break;
                case 100:
                    Resources.drawFrame(g, ImageResources.statusIcons, 25, titleIconY, 9, 9, 1);
                    break;
                case 600:
                    Resources.drawFrame(g, ImageResources.statusIcons, 25, titleIconY, 9, 9, 0);
                    break;
                default:
                    break;
            }
        }

        g.setClip(left, top, width, height);

        // Decided on every paint: an OptionMenu on top of the overlay makes the page inactive,
        // anything else or nothing keeps it active.
        if (floaterPanel.size() > 0 && floaterPanel.getFloater(0) instanceof OptionMenu) {
            this.floaterPanel.menuShown = true;
            currentPage.setActive(false);
        } else {
            this.floaterPanel.menuShown = false;
            currentPage.setActive(true);
        }

        needUpdate = needUpdate | currentPage.paintPage(g, inc, requirePress);


        // The same page types are excluded from the icon taps in handlePointerReleased; these
        // pages show no status icons.
        if (currentPage.getPageType() != 0
                && currentPage.getPageType() != 17
                && currentPage.getPageType() != 99
                && currentPage.getPageType() != 28
                && currentPage.getPageType() != 29
                && currentPage.getPageType() != 33
                ) {

            // A missing record counts as on for both: the vibrate icon is drawn and the sound icon
            // is not struck through.
            ConfigEntry vibrateEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.VIBRATE, 10);
            ConfigEntry soundEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.SOUND, 10);

            // Icons are laid right to left: vibrate at headerRight - 12, sound 14 px further left,
            // then the unread count and message icon.
            int toolIconX = headerRight;
            toolIconX -= 12;
            // By precedence this is (toolBarHeight - 9) / 2.
            int toolIconY = toolBarHeight - 9 >> 1;

            if (vibrateEntry == null || "true".equals(vibrateEntry.getValue())) {
                g.setClip(left, top, width, tabBar.getY());
                Resources.drawFrame(g, ImageResources.toolIcons, toolIconX, toolIconY, 12, 12, 2);
            }

            // The sound slot does not move when the vibrate icon is hidden, so the tap targets
            // stay fixed.
            toolIconX -= 14;

            g.setClip(left, top, width, tabBar.getY());
            Resources.drawFrame(g, ImageResources.toolIcons, toolIconX, toolIconY, 12, 12, 1);

            // sound switched off: strike through the sound icon
            if (soundEntry != null && "false".equals(soundEntry.getValue())) {
                g.setColor(0xdb2436);
                g.drawLine(toolIconX + 1, toolIconY, toolIconX + 12 - 1, toolIconY + 12 - 2);
                g.drawLine(toolIconX, toolIconY, toolIconX + 12 - 1, toolIconY + 12 - 1);
            }

            g.setClip(left, top, width, tabBar.getY());
            // Example: 5 unread with a 6 px wide digit puts the count at headerRight - 34 and the
            // message icon at headerRight - 48.
            if (unreadCount > 0) {
                toolIconX -= (font.stringWidth(String.valueOf(unreadCount)) + 2);
                g.setColor(SplashCanvas.colorAt(19));
                g.drawString(String.valueOf(unreadCount), toolIconX, toolBarHeight - fontHeight >> 1, 0);
                toolIconX -= 14;
                Resources.drawFrame(g, ImageResources.toolIcons, toolIconX, toolIconY, 12, 12, 0);
                // Keeps frames coming while unread messages exist.
                needUpdate = true;
            }
        }
        g.setClip(left, top, width, height);
        // The listed page kinds show pageTitle when it is non-empty; every other case shows the
        // clock instead. The overlay paints before the footer text so the text stays on top.
        if (pageTitle.length() > 0 && (currentPage instanceof ChatPage || currentPage instanceof WeatherPage || currentPage instanceof ActionPage || currentPage instanceof SmsListPage || currentPage instanceof SmsPage
                || currentPage instanceof CallPage || currentPage instanceof MessagePage || currentPage instanceof NoticeListPage || currentPage instanceof NewsPage)) {
            g.setColor(SplashCanvas.colorAt(19));
            needUpdate |= floaterPanel.paintPage(g, inc, requirePress);
            g.drawString(pageTitle, this.getWidth() >> 1, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            needUpdate |= floaterPanel.paintPage(g, inc, requirePress);
            // no status text: show the current time (HH:MM)
            pageTitle = Resources.formatTime(null, null, ":");
            // Keeps the first five characters, HH:MM; formatTime must return at least five.
            pageTitle = pageTitle.substring(0, 5);
            g.setColor(SplashCanvas.colorAt(19));
            g.drawString(pageTitle, this.getWidth() >> 1, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        }
        return needUpdate;
    }

    /**
     * Key 0 cycles the colour palette, RIGHT may jump to unread messages, and every key then
     * passes overlay, page and tab bar in turn. Bit 0 of the result marks the key as used; the
     * steps handled here set 3.
     */
    public final int handleKey(int key) {
        int result = 0;
        if (key == 0 && currentPage.getPageType() != 16) {
            StatsReporter.report(63);
            ConfigEntry paletteEntry = null;
            Record paletteRecord = FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.SKIN_INDEX, 10);
            int paletteIndex = 0;
            if (paletteRecord == null) {
                paletteIndex = 0;
            } else {
                paletteEntry = (ConfigEntry) paletteRecord;
                paletteIndex = Integer.parseInt(paletteEntry.getValue());
            }
            // Palettes 0 to 6 cycle: a stored 6 wraps to 0, a stored 2 becomes 3, and no record
            // counts as 0 and becomes 1. The new index is saved before it is applied.
            if (paletteIndex == 6) {
                paletteIndex = 0;
            } else {
                paletteIndex++;
            }
            paletteEntry = new ConfigEntry(ResourceKeys.SKIN_INDEX, String.valueOf(paletteIndex));
            FetionAgentHolder.getFetionAgent().saveRecord(paletteEntry, 10);
            SplashCanvas.selectPalette(paletteIndex);
            result = 3;
        }
        // RIGHT opens the contact page when messages are unread, no overlay is shown and the page
        // is neither chat 8 nor contact 7; on the group page its saved palette is restored first.
        // Otherwise RIGHT is passed on as GAME_C, so later handlers never see RIGHT itself.
        if (key == Canvas.RIGHT) {
            if ((result & 1) != 1 && floaterPanel.size() == 0 && currentPage.getPageType() != 8 && currentPage.getPageType() != 7 && unreadCount > 0) {
                StatsReporter.report(64);
                if (currentPage.getPageType() == 16) {
                    GroupPage groupPage = (GroupPage) currentPage;
                    SplashCanvas.selectPalette(groupPage.savedPalette);
                }
                this.showPage(7, null);
                result = 3;
            } else {
                key = Canvas.GAME_C;
            }
        }
        // The page only sees the key if the overlay left bit 0 clear.
        if (((result = result | floaterPanel.handleKey(key)) & 1) != 1) {
            result |= currentPage.handleKey(key);
        }
        // Tab bar last; if it changes the selection, the matching page is shown.
        if ((result & 1) != 1 && isTabPage(currentPage.getPageType()) && (tabBar.handleKey(key) & 1) == 1) {
            showPage(getTabPageId(), null);
            result = 3;
        }
        return result;
    }

    /**
     * Pages receive y relative to their own top: with a 16 px toolbar and 24 px tab bar, a press
     * at screen y 100 reaches a tab page as 60. The tab bar receives y relative to its own top,
     * the toolbar's bottom.
     */
    public final int handlePointerPressed(int x, int y) {
        int result = floaterPanel.handlePointerPressed(x, y);
        // Static hints for BasePage set before the page handles the press.
        BasePage.setHasTabBar(getTitleHeight(currentPage.getPageType()) != 0);
        BasePage.setTopOffset(getTopMargin(currentPage.getPageType()));
        if ((result & 1) != 1) {
            result |= currentPage.handlePointerPressed(x, y - getTopMargin(currentPage.getPageType())
                    - getTitleHeight(currentPage.getPageType()));
        }

        if ((result & 1) != 1 && isTabPage(currentPage.getPageType()) && (tabBar.handlePointerPressed(x, y - toolBarHeight) & 1) == 1) {
            showPage(getTabPageId(), null);
            result = 3;
        }
        return result;
    }

    public final int handlePointerReleased(int x, int y) {
        int result = floaterPanel.handlePointerReleased(x, y);
        if ((result & 1) != 1) {
            result |= currentPage.handlePointerReleased(x, y - getTopMargin(currentPage.getPageType())
                    - getTitleHeight(currentPage.getPageType()));
        }
        // For tab pages getTopMargin equals toolBarHeight, so the tab bar gets the same offset as
        // on press.
        if ((result & 1) != 1 && isTabPage(currentPage.getPageType()) && (tabBar.handlePointerReleased(x, y - getTopMargin(currentPage.getPageType())) & 1) == 1) {
            showPage(getTabPageId(), null);
            result = 3;
        }

        // tapping the logo area cycles the palette
        if ((result & 1) != 1 && ((currentPage instanceof ContactPage) || (currentPage instanceof RecentPage) || (currentPage instanceof WeatherPage) || (currentPage instanceof ServicesPage)) && Resources.contains(x, y, left, top, 39, tabBar.getY() + tabBar.getHeight())) {
            // Treated as key 0, so it cycles the palette like the key.
            result = handleKey(0);
        }

        // Hit boxes mirror paintPage: vibrate at headerRight - 12 and sound at headerRight - 26,
        // both 12 px square; the same page types are excluded.
        if ((result & 1) != 1
                && currentPage.getPageType() != 0
                && currentPage.getPageType() != 17
                && currentPage.getPageType() != 99
                && currentPage.getPageType() != 28
                && currentPage.getPageType() != 29
                && currentPage.getPageType() != 33
                ) {
            int toolIconX = left + (width << 3) / 9 - 12;
            int toolIconY = toolBarHeight - 9 >> 1;

            ConfigEntry vibrateEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.VIBRATE, 10);

            ConfigEntry soundEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.SOUND, 10);

            // Tapping switches vibrate off or on again, like the sound icon beside it.
            if (Resources.contains(x, y, toolIconX, toolIconY, 12, 12)) {
                ConfigEntry[] entries = new ConfigEntry[1];
                entries[0] = new ConfigEntry(ResourceKeys.VIBRATE, vibrateEntry == null || "true".equals(vibrateEntry.getValue()) ? "false" : "true");
                FetionAgentHolder.getFetionAgent().saveRecords(entries, 10);
                result = 3;
            } else if (Resources.contains(x, y, toolIconX - 12 - 2, toolIconY, 12, 12)) {
                ConfigEntry[] entries = new ConfigEntry[1];
                entries[0] = new ConfigEntry(ResourceKeys.SOUND, soundEntry != null && "false".equals(soundEntry.getValue()) ? "true" : "false");
                FetionAgentHolder.getFetionAgent().saveRecords(entries, 10);
                result = 3;
            }

        }

        // This hit box matches the unread icon and count drawn in paintPage. It starts at
        // headerRight - 42 - w, where w is the count's text width, and spans 14 + w px.
        if ((result & 1) != 1 && unreadCount != 0 && Resources.contains(x, y,
                left + (width << 3) / 9 - 42 - font.stringWidth(String.valueOf(unreadCount)),
                toolBarHeight - 9 >> 1, 14 + font.stringWidth(String.valueOf(unreadCount)), 12)) {
            // The same jump as the RIGHT key, without its overlay and page-type checks.
            showPage(7, null);
            result = 3;
        }


        return result;
    }

    /**
     * Drag follows the same route and offsets as release.
     */
    public final int handlePointerDragged(int x, int y) {
        int result = floaterPanel.handlePointerDragged(x, y);
        if ((result & 1) != 1) {
            result |= currentPage.handlePointerDragged(x, y - getTopMargin(currentPage.getPageType())
                    - getTitleHeight(currentPage.getPageType()));
        }
        if ((result & 1) != 1 && isTabPage(currentPage.getPageType()) && (tabBar.handlePointerDragged(x, y - getTopMargin(currentPage.getPageType())) & 1) == 1) {
            showPage(getTabPageId(), null);
            result = 3;
        }
        return result;
    }

    /**
     * 页面标题的上边缘y值
     * @param i int
     */
    private static int getTopMargin(int i) {
        // Pixels above the page's title: 38 for the band of the home and login pages, the toolbar
        // height for tab pages and the chat page, 0 for full-screen pages. Adding getTitleHeight
        // gives the page's y.
        switch (i) {
            case 0:
            case 17:
                return 38;

            case 2:
            case 6:
            case 7:
            case 8:
            case 25:
            case 101:
                return toolBarHeight;

            default:
                return 0;
        }
    }

    /**
     * Shows the page of the given type, building it with data only when needed, and keeps the tab
     * bar, overlay and footer in step.
     */
    private void showPage(int type, Object data) {
        previousPageTitle = pageTitle;
        // The same type with null data keeps the current page, yet still refreshes the contact
        // page and repaints.
        if (type != currentPage.getPageType() || data != null) {
            // Tab pages select their tab first: 7 to 0, 2 to 1, 6 to 2, 101 to 3 and 25 to 4, the
            // inverse of getTabPageId.
            if (type == 2 || type == 6 || type == 7 || type == 25 || type == 101) {
                int tab;
                switch (type) {
                    case 2:
                        tab = 1;
                        break;
                    case 6:
                        tab = 2;
                        break;
                    case 7:
                        tab = 0;
                        break;
                    case 25:
                        tab = 4;
                        break;
                    case 101:
                        tab = 3;
                        break;
                    default:
                        tab = 1;
                        break;
                }
                tabBar.selectTab(tab);
            }

            int titleHeight = getTitleHeight(type);
            int topMargin = getTopMargin(type);

            // A cached page of this type is returned as is, so data only reaches pages built now.
            currentPage = createPage(type, 0, topMargin + titleHeight, width, height - topMargin - titleHeight, data);
            if (currentPage != null && currentPage.isCacheable()) {
                pages.put(Resources.toInteger(type), currentPage);
            }

            // The same lock changePage and switchPage take around refresh.
            synchronized (floaterPanel) {
                floaterPanel.refresh();
            }
            // Weather tab set-up, chosen by accountLevel.
            if (type == 25) {
                boolean vip = false;
                if (3 <= accountLevel) {
                    vip = true;
                }
                WeatherPage weatherPage = (WeatherPage) currentPage;
                if (vip) {
                    ListItem[] listitem = weatherPage.itemList.getGroupItems("0");
                    // Loads weather when the page was set up before and group "0" is absent or
                    // holds one item; otherwise it may only set the footer hint, when exactly
                    // three items are present and the selected item's first field is "0".
                    if (listitem != null && listitem.length != 1 || !weatherPage.initialized) {
                        ListItem listitem2 = null;
                        if (listitem != null && listitem.length == 3 && (listitem2 = weatherPage.itemList.getSelected()) != null && "0".equals(listitem2.getFields()[0])) {
                            Fetion.s_pageContainer.pageTitle = "OK键查看";
                        }
                    } else {
                        weatherPage.loadWeather();
                    }
                } else {
                    // Below level 3 an added weather group is removed, and unless group "0" holds
                    // one item it is replaced by a single red notice; the page is then marked as
                    // set up.
                    if (weatherPage.weatherAdded) {
                        weatherPage.itemList.removeGroup("0", "天气预报");
                        weatherPage.weatherAdded = false;
                    }
                    if (weatherPage.itemList.getGroupItems("0").length != 1) {
                        weatherPage.itemList.addGroup("0", "天气预报");
                        WeatherItem citem = new WeatherItem("您的好友数超过三个人才可以使用天气预报", "", "0", 1);
                        weatherPage.itemList.clearGroup("0");
                        citem.setColor(0xff0000);
                        weatherPage.itemList.addItem(citem);
                        weatherPage.setListTitle("");
                    }
                    weatherPage.initialized = true;
                }

                // With no weather hint record the recent page is flagged; it must already be in
                // the cache.
                if ((ConfigEntry) Fetion.getFetionAgent().getRecord(ConfigKeys.WEATHER_HINT, 10) == null) {
                    RecentPage recentPage = (RecentPage) pages.get(Resources.toInteger(2));
                    recentPage.weatherHint = true;
                }
            }
        }
        if (currentPage.getPageType() == 7) {
            ((ContactPage) currentPage).refresh();
        }
        // A short pause on the calling thread before repaint; an interrupt is ignored.
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
        }

        displayModule.repaint();
    }

    /**
     * Sets the page directly, with no tab selection or repaint; switchPage does both.
     */
    public final void changePage(BasePage page) {
        currentPage = page;
        synchronized (floaterPanel) {
            floaterPanel.refresh();
        }
    }

    /**
     * Brings an existing page object back: chat titles are refreshed, tab pages re-select their
     * tab with the same mapping as showPage, then the screen repaints and the overlay refreshes.
     */
    public final void switchPage(BasePage page) {
        currentPage = page;
        if (currentPage instanceof ChatPage) {
            ((ChatPage) currentPage).updateTitle();
        }
        if (isTabPage(currentPage.getPageType())) {
            switch (currentPage.getPageType()) {
                case 2:
                    tabBar.selectTab(1);
                    break;
                case 6:
                    tabBar.selectTab(2);
                    break;
                case 7:
                    tabBar.selectTab(0);
                    break;
                case 25:
                    tabBar.selectTab(4);
                    break;
                case 101:
                    tabBar.selectTab(3);
                    break;
                default:
                    break;
            }
        }
        displayModule.repaint();

        synchronized (floaterPanel) {
            floaterPanel.refresh();
        }

    }

    /**
     * Central dispatcher for UI messages. A message with "suspending_msg" first opens a wait
     * dialog whose cancel button sends 46; after the switch that dialog is attached to the built
     * request so handleResponse can close it, and the cancel message carries the request to drop.
     * Any request built is sent through the agent, and every call ends in a repaint.
     */
    public final void handleCommand(Message message) {
        String suspendingMsg = (String) message.get("suspending_msg");

        Message cancelMessage = null;
        Floater f = null;
        if (suspendingMsg != null) {
            cancelMessage = new Message(46);
            f = new Floater(this, 1, null, null, "取消", cancelMessage, suspendingMsg);
            message.put("suspending_floater", f);
            Message m = new Message(13);
            m.put("floater", f);
            // The recursive call with message 13 saves the footer and shows the dialog before the
            // real work.
            handleCommand(m);
        }
        HttpRequest request = null;
        switch (message.type) {
            case 1:
                displayModule.repaint();
                break;
            case 7: {
                // Opens page "target" with "object" as its data; without a target nothing happens.
                Integer target = (Integer) message.get("target");
                Object obj = message.get("object");
                if (target != null) {
                    showPage(target.intValue(), obj);
                    if (obj != null && obj instanceof ChatPage) {
                        ((ChatPage) obj).disableAutoRefresh(false);
                    }
                }
                break;
            }
            case 8:
                fetionAgent.addAgentListener((AgentListener) message.get("listener"));
                break;
            case 9:
                // Registration is deferred to a scheduled task; handleEvent type 1 performs it.
                TaskScheduler.getInstance().addTask(new ExpiringEntry(1, this, message));
                break;
            case 10:
                fetionAgent.addSettingListener((SettingListener) message.get("listener"));
                break;
            case 11:
                // Closes dialogs: restores the footer saved by message 13 or showPage.
                pageTitle = previousPageTitle;
                floaterPanel.refresh();
                displayModule.repaint();
                break;
            case 12:
                floaterPanel.hide((FloaterItem) message.get("floater"));
                displayModule.repaint();
                break;
            case 13:
                // Shows a floater and blanks the footer; 14 shows one with true and neither saves
                // the footer nor repaints.
                previousPageTitle = pageTitle;
                pageTitle = "";
                floaterPanel.show((FloaterItem) message.get("floater"), false);
                displayModule.repaint();
                break;
            case 14:
                floaterPanel.show((FloaterItem) message.get("floater"), true);
                break;
            case 18:
                Fetion.getFetionMidlet().exit();
                break;
            case 20:
                // Asks for the agreement and fee text of a service; the 216 reply for "Imps" opens
                // the agreement page.
                request = new HttpRequest(216, this);
                request.put("attributes", (String) message.get("service_id"));
                request.put("generalInfoType", "AgreementAndFee");
                break;
            case 23: {
                String target = (String) message.get("target");
                try {
                    // Failures to open are ignored.
                    Fetion.getFetionMidlet().openBrowser(target);
                } catch (ConnectionNotFoundException ex) {
                }
                break;
            }
            case 24: {
                String target = (String) message.get("target");
                try {
                    Fetion.getFetionMidlet().makeCall(target);
                } catch (ConnectionNotFoundException ex) {
                }
                break;
            }
            case 27: {
                StatsReporter.report(20);
                // Configuration fetch sending the stored base URL, palette, login info and
                // account. Before login the network type goes along and the reply resumes the
                // login with it; once logged in it is left out and loggedIn cleared, so the reply
                // logs out instead.
                request = new HttpRequest(104, this);
                Vector parameters = new Vector();
                parameters.addElement(FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.BASIC_URL, 10));
                parameters.addElement(FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.SKIN_INDEX, 10));
                parameters.addElement(FetionAgentHolder.getFetionAgent().getRecord(ConfigKeys.LOGIN_INFO, 10));
                parameters.addElement(FetionAgentHolder.getFetionAgent().getRecord(ConfigKeys.ACCOUNT, 10));
                request.put("content", parameters);
                if (!loggedIn) {
                    request.put("object", new Integer(networkType));
                } else {
                    loggedIn = false;
                }
                break;
            }
            case 31: {
                String userId = (String) message.get("user_id");
                String uri = (String) message.get("uri");
                Object pageNo = message.get("page_no");
                // An id or uri given with no type 0 record for the id drops the id, leaving the
                // uri; version is that of the type 1 record, or "-1" without one.
                if ((userId != null && userId.length() > 0 || uri != null && uri.length() > 0)
                        && fetionAgent.getRecord(userId, 0) == null) {
                    userId = null;
                }
                String version = "-1";
                if (fetionAgent.getRecord(userId, 1) != null) {
                    version = ((ContactInfo) fetionAgent.getRecord(userId, 1)).getVersion();
                }
                request = new HttpRequest(313, this);
                request.put("user id", userId);
                request.put("uri", uri);
                request.put("version", version);
                request.put("pageId", pageNo);
                request.put("object", message.get("object"));
                break;
            }
            case 32: {
                BasePage target = (BasePage) message.get("target");
                if (target != null) {
                    switchPage(target);
                }
                break;
            }
            case 36:
                // Server logout: a logout request without logout_type, so its reply does no local
                // logout, then a 1 s pause and exit through message 18.
                loggedOutByServer = true;
                Fetion.getFetionAgent().send(new HttpRequest(307, this));
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                handleCommand(new Message(18));
                break;
            case 37:
                request = new HttpRequest(215, null);
                break;
            case 43:
                // Retry: overlays go, the login progress page 28 shows, and the login restarts
                // with the last network type.
                floaterPanel.hideAll();
                showPage(28, null);
                startLogin(networkType);
                loggedOutByServer = false;
                break;
            case 46: {
                if (currentPage instanceof ChatPage) {
                    // Cancel: a chat page gets its status text back in the footer, then request
                    // 336 names the request to drop; its reply is ignored.
                    pageTitle = ((ChatPage) currentPage).getStatusText();
                }
                HttpRequest cancel = new HttpRequest(336, this);
                cancel.put("object", (HttpRequest) message.get("object"));
                FetionAgentHolder.getFetionAgent().send(cancel);
                break;
            }
            case 49:
                Fetion.getFetionMidlet().exit();
                break;
            case 50:
                fetionAgent.removeRecordListener((ContactListener) message.get("listener"),
                        ((Integer) message.get("type")).intValue());
                break;
            case 53:
                showPage(31, currentPage);
                break;
            case 55: {
                // Shows the given Displayable, or the main screen when none is given.
                DisplayController controller = displayModule;
                Displayable alert = (Displayable) message.get("target");
                if (alert == null) {
                    controller.display.setCurrent(controller.mainScreen);
                } else {
                    controller.display.setCurrent(alert);
                }
                break;
            }
            case 59:
                // Schedules the phone book match (handleEvent type 0) with "object" as the
                // progress listener.
                TaskScheduler.getInstance().addTask(new ExpiringEntry(0, this, message.get("object")));
                break;
            case 100:
                request = new HttpRequest(202, this);
                StatsReporter.report(3);
                break;
            case 101:
                login((Hashtable) message.get("object"));
                break;
            case 200:
                // Password relogin for type 3 with the name and password kept from the last login;
                // retryConnect and the login query reply use it.
                request = new HttpRequest(300, this);
                request.put("user_name", userName);
                request.put("user_pwd", userPassword);
                request.put("algorithm", new PasswordAlgorithm());
                request.put("resume_network", "resume");
                request.put("login_access", new Integer(3));
                break;
            case 201: {
                ConfigEntry setting = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.AUTO_LOGIN, 10);
                if (setting != null && "true".equals(setting.getValue())) {
                    StatsReporter.report(0);
                }

                setting = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.SOUND, 10);
                if (setting != null && "false".equals(setting.getValue())) {
                    StatsReporter.report(2);
                }
                // IM login. "target" becomes the verification code and "object" the presence
                // value, such as "-1" for hidden login.
                request = new HttpRequest(301, this);
                request.put("client_type", "J2ME");
                request.put("resume_network", "resume");
                if (message.get("target") != null) {
                    request.put("securCode", message.get("target"));
                }
                if (message.get("object") != null) {
                    request.put("presence_val", message.get("object"));
                    StatsReporter.report(1);
                }
                break;
            }
            case 220:
                request = new HttpRequest(309, this);
                request.put("gsid", (String) message.get("cluster sid"));
                request.put("gcategory", (String) message.get("CLUSTER_category"));
                request.put("gkeywords", (String) message.get("keywords"));
                break;
            default:
                break;
        }
        // The wait dialog goes onto the request here, so the message 12 sent by handleResponse
        // finds it when the reply comes.
        if (f != null) {
            request.put("suspending_floater", f);
        }
        if (cancelMessage != null && request != null) {
            cancelMessage.put("object", request);
        }
        if (request != null) {
            fetionAgent.send(request);
        }
        displayModule.repaint();
    }

    /**
     * 获取页面标题的高度
     * @param i int
     */
    private int getTitleHeight(int i) {
        // Height of the tab bar for the five tab page types, the same set as isTabPage; 0 for all
        // others.
        switch (i) {
            case 2:
            case 6:
            case 7:
            case 25:
            case 101:
                return tabBar.getHeight();

            default:
                return 0;
        }
    }

    /**
     * Same five types as getTitleHeight and the tab selection in showPage.
     */
    private static boolean isTabPage(int i) {
        switch (i) {
            case 2:
            case 6:
            case 7:
            case 25:
            case 101:
                return true;

            default:
                return false;
        }
    }

    private int getTabPageId() {
        // Tab index to page type, the inverse of the mapping in showPage; an unknown index gives
        // the recent page.
        switch (tabBar.selectedIndex) {
            case 0:
                return 7;

            case 1:
                return 2;

            case 2:
                return 6;

            case 3:
                return 101;

            case 4:
                return 25;

            default:
                return 2;
        }
    }

    /**
     * 重试连接
     * @param message String
     */
    private void showRetryDialog(String message) {
        // Shown straight on the overlay, not through message 13, so the footer is neither saved
        // nor cleared. Retry sends 43; the other button returns to the home page 0.
        Message detail = new Message(43);
        Message back = new Message(7);
        back.put("target", Resources.toInteger(0));
        Floater f = new Floater(this, 1,
                "重试", detail, "返回", back, message);
        floaterPanel.show(f, false);
    }

    private void showExitDialog(String message) {
        // A single button, which exits through message 18.
        Message detail = new Message(18);
        Floater f = new Floater(this, 1,
                null, null, "退出", detail, message);
        floaterPanel.show(f, false);
    }

    private void showConfirm(String message, String leftName, Message left, String rightName, Message right) {
        // Goes through message 13, so the footer is saved and cleared and the screen repainted.
        Floater f = new Floater(this, 1,
                leftName, left, rightName, right, message);
        Message m = new Message(13);
        m.put("floater", f);
        handleCommand(m);
    }

    /**
     * Plays a bundled AMR clip: 0 for a new message, any other value for the online clip. A clip
     * still playing makes the call return at once; a finished player is released before a new one
     * is built. Any failure is swallowed and the stream is closed in every case.
     */
    private void playNotifySound(int type) {
        InputStream is = null;
        try {
            if (ringtonePlayer != null) {
                if (ringtonePlayer.getState() == Player.STARTED) {
                    return;
                }
                ringtonePlayer.deallocate();
                ringtonePlayer.close();
                ringtonePlayer = null;
            }
            // An absolute path, so the resource is looked up at the root of the application's
            // resources.
            String fileName = new StringBuffer().append("/").append(type == 0 ? "newMessageNotify.amr" : "onlineNotify.amr").toString();
            is = "".getClass().getResourceAsStream(fileName);
            ringtonePlayer = Manager.createPlayer(is, "audio/amr");

            // realize, prefetch, then start, the usual Player order; the short pauses block the
            // caller.
            ringtonePlayer.realize();
            ringtonePlayer.prefetch();
            Thread.sleep(50L);
            ringtonePlayer.start();
            Thread.sleep(50L);
        } catch (Exception ex) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Reacts to agent notices: new message and online alerts, forced logouts and connection loss,
     * reconnects and the picture rotation.
     */
    public final void handleNotify(int notifyId) {
        switch (notifyId) {
            // New message: sound unless SOUND is set to other than "true", vibration unless
            // VIBRATE is set to other than "true"; a missing record counts as on.
            case 100: {
                displayModule.repaint();
                ConfigEntry soundEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.SOUND, 10);
                if (soundEntry == null || "true".equals(soundEntry.getValue())) {
                    playNotifySound(0);
                }
                ConfigEntry vibrateEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.VIBRATE, 10);
                if (vibrateEntry != null && !"true".equals(vibrateEntry.getValue())) {
                    break;
                }
                Fetion.getFetionMidlet().doVibrate();
                return;
            }
            case 200: {
                // The online alert is silent for 120000 ms, two minutes, after the last login,
                // then plays only when sound is on.
                if (System.currentTimeMillis() - lastLoginTime < 120000L) {
                    return;
                }
                ConfigEntry soundEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.SOUND, 10);
                if (soundEntry != null && !"true".equals(soundEntry.getValue())) {
                    break;
                }
                playNotifySound(1);
                return;
            }
            case 500: {
                // Logged in elsewhere: a dialog offering relogin (43) or exit (49).
                loggedOutByServer = true;
                Floater f = new Floater(this, 1, "重新登录", new Message(43), "退出", new Message(49),
                        "您已从其他客户端登录");
                Message m = new Message(13);
                m.put("floater", f);
                handleCommand(m);
                return;
            }
            case 501: {
                Floater f_quit = new Floater(this, 1, "确定", new Message(18),
                        "您的飞信业务已退订成功！\n确定后退出飞信。");
                Message m_quit = new Message(13);
                m_quit.put("floater", f_quit);
                handleCommand(m_quit);
                return;
            }
            // Connection lost: retry dialog, with the session marked as ended.
            case 502:
            case 600:
                loggedOutByServer = true;
                showRetryDialog("服务器连接失败");
                return;
            case 503:
                return;
            case 504:
                return;
            case 505:
                return;
            case 506:
                return;
            case 507:
                return;
            case 601:
                // Reconnect, unless an automatic reconnect after a server logout is already under
                // way.
                if (autoLogin && loggedOutByServer) {
                    return;
                }
                autoLogin = true;
                retryConnect();
                return;
            case 702: {
                // Rotates picture slots kept as type 19 records keyed by index, with "totalCount"
                // and "currentIndex" as config records. A current slot still valid (expiryState
                // not 2) only gets its successor prefetched as "nextPicture"; otherwise the
                // rotation advances. Request 204 with the user id is sent afterwards in every
                // case.
                int totalCount = 0;
                int lastViewIndex = 0;
                PictureCache cache = null;
                ConfigEntry totalEntry = (ConfigEntry) fetionAgent.getRecord("totalCount", 10);
                ConfigEntry indexEntry = (ConfigEntry) fetionAgent.getRecord("currentIndex", 10);
                if (totalEntry != null) {
                    totalCount = Integer.valueOf(totalEntry.getValue()).intValue();
                }
                if (indexEntry != null) {
                    lastViewIndex = Integer.valueOf(indexEntry.getValue()).intValue();
                    cache = (PictureCache) fetionAgent.getRecord(indexEntry.getValue(), 19);
                }
                if (cache != null && Resources.expiryState(cache.getStartTime(), cache.getEndTime()) != 2) {
                    PictureItem next = (PictureItem) fetionAgent.getRecord("nextPicture", 7);
                    // Prefetch only when no "nextPicture" is held and a later index exists.
                    if (next == null && totalCount - lastViewIndex > 0) {
                        requestPicture(lastViewIndex + 1, "nextPicture");
                    }
                } else {
                    // The expired current slot is dropped and the next index tried.
                    fetionAgent.removeRecord(String.valueOf(lastViewIndex), 19);
                    int viewIndex = lastViewIndex + 1;
                    PictureCache nextCache = (PictureCache) fetionAgent.getRecord(String.valueOf(viewIndex), 19);

                    if (nextCache == null || Resources.expiryState(nextCache.getStartTime(), nextCache.getEndTime()) == 2) {
                        fetionAgent.removeRecord(String.valueOf(viewIndex), 19);
                        int currentIndex = viewIndex;
                        // Example: total 5, current 2 expired, slot 3 missing: slots 2 and 3 are
                        // dropped, i = 3 fails, i = 4 succeeds and is saved as current, and slot 5
                        // is asked for as the next picture, which sends nothing when slot 5 does
                        // not exist.
                        for (int i = viewIndex; i < totalCount; i++) {
                            if (requestPicture(i, "showPicture")) {
                                currentIndex = i;
                                fetionAgent.saveRecord(new ConfigEntry("currentIndex", String.valueOf(i)), 10);
                                break;
                            }
                        }
                        // currentIndex stays viewIndex when no valid slot was found.
                        if (totalCount - currentIndex > 0) {
                            requestPicture(currentIndex + 1, "nextPicture");
                        }
                    } else {
                        PictureItem next = (PictureItem) fetionAgent.getRecord("nextPicture", 7);
                        fetionAgent.saveRecord(new ConfigEntry("currentIndex", String.valueOf(viewIndex)), 10);

                        // A prefetched picture is promoted to "showPicture" and the next one
                        // prefetched; without one the new current slot is requested directly.
                        if (next != null) {
                            PictureItem shown = new PictureItem("showPicture");
                            shown.setData(next.getData());
                            fetionAgent.saveRecord(shown, 7);
                            fetionAgent.removeRecord("nextPicture", 7);
                            if (totalCount - viewIndex > 0) {
                                requestPicture(viewIndex + 1, "nextPicture");
                            }
                        } else {
                            requestPicture(viewIndex, "showPicture");
                        }
                    }
                }
                HttpRequest comm = new HttpRequest(204, this);
                Record[] result = FetionAgentHolder.getFetionAgent().getRecords(9);
                // Expects a user info record (type 9) to exist; element 0 is used.
                UserInfo ui = (UserInfo) result[0];
                comm.put("platform", "JE2.0-GENERIC-COMMON");
                comm.put("object", new Integer(1));
                comm.put("user id", ui.getId());
                comm.put("client_type", "J2ME");
                comm.put("client_version", Fetion.CONFIG_CLIENT_VERSION);
                fetionAgent.send(comm);
                break;
            }
            default:
                break;
        }
    }

    public final void handleResponse(HttpRequest request) {
        // Each reply first closes the wait dialog handleCommand attached, if any, then is handled
        // by request type.
        Message hide = new Message(12);
        hide.put("floater", request.get("suspending_floater"));
        handleCommand(hide);

        switch (request.getType()) {
            // Configuration reply: entries are saved as config records. A login-time fetch carries
            // the network type and resumes the login with it; a fetch made while logged in logs
            // out, with a 3000 ms task as fallback if the logout reply does not come.
            case 104: {
                // 获取配置参数
                if (request.getResponseCode() == 200) {
                    Object resumeNetworkType = request.get("object");

                    Vector config = (Vector) request.get("content");
                    if (config != null) {
                        for (int i = 0; i < config.size(); i++) {
                            fetionAgent.saveRecord((ConfigEntry) config.elementAt(i), 10);
                        }
                    }
                    initServiceFlag();
                    if (resumeNetworkType != null && resumeNetworkType instanceof Integer) {
                        if (((Integer) resumeNetworkType).intValue() == 3) {
                            // The account is saved so startLogin reads the name just typed.
                            ConfigEntry accountEntry = new ConfigEntry(ConfigKeys.ACCOUNT, userName);
                            FetionAgentHolder.getFetionAgent().saveRecord(accountEntry, 10);
                        }
                        startLogin(((Integer) resumeNetworkType).intValue());
                        return;
                    }
                    HttpRequest r = new HttpRequest(307, this);
                    r.put("logout_type", "logout_type");
                    Fetion.getFetionAgent().send(r);
                    // Kept in timerTask so the 307 reply can cancel it.
                    TaskScheduler.getInstance().addTask(timerTask = new ExpiringEntry(3, this, 3000L, null));
                    return;
                }
                break;
            }
            case 201: {
                // Login query reply. Network failures (-999, 202, 400, 500 and unlisted codes) ask
                // whether to retry; on 200 the user's status picks the next step.
                String failText = networkType == 1
                        ? "登录失败！\n一键登录接入点只支持cmwap,或使用\"输入密码登录\"。"
                        : "登录失败，是否继续登录？";
                switch (request.getResponseCode()) {
                    case -999:
                    case 202:
                    case 400:
                    case 500:
                        showRetryDialog(failText);
                        break;
                    // -998 means no network permission; only exit is offered.
                    case -998:
                        showExitDialog("程序无法访问网络，请在重启程序后提示\"是否允许访问网络？\"时选择\"允许\"。");
                        break;
                    case 200: {
                        Record[] result = FetionAgentHolder.getFetionAgent().getRecords(9);
                        UserInfo ui = (UserInfo) result[0];
                        // 97, 100 and 405 count as server failure; 98, 99 and 404 start the
                        // registration agreement; 101 goes to IM login; 102 fetches configuration
                        // first; other statuses do a password relogin for type 3 and fail
                        // otherwise.
                        switch (ui.getStatus()) {
                            case 97:
                            case 100:
                            case 405:
                                loggedOutByServer = true;
                                showRetryDialog("服务器连接失败");
                                break;
                            case 98:
                            case 99:
                            case 404: {
                                // 获取服务协议
                                Message comm = new Message(20);
                                comm.put("service_id", "Imps");
                                comm.put("suspending_msg", "正在获取服务协议，请稍候...");
                                handleCommand(comm);
                                break;
                            }
                            case 101: {
                                Message imLogin = new Message(201);
                                ConfigEntry hiddenEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.HIDDEN_LOGIN, 10);
                                // Hidden login sends presence "-1".
                                if (hiddenEntry != null && "true".equals(hiddenEntry.getValue())) {
                                    imLogin.put("object", String.valueOf(-1));
                                }
                                handleCommand(imLogin);
                                break;
                            }
                            case 102:
                                fetchConfig();
                                break;
                            default:
                                if (networkType == 3) {
                                    ConfigEntry accountEntry = new ConfigEntry(ConfigKeys.ACCOUNT, userName);
                                    FetionAgentHolder.getFetionAgent().saveRecord(accountEntry, 10);
                                    handleCommand(new Message(200));
                                    break;
                                }
                                loggedOutByServer = true;
                                showRetryDialog("服务器连接失败");
                                break;
                        }
                        break;
                    }
                    // 426 sends the user to the login page 17 to enter another number, or exits.
                    case 426: {
                        Message loginPage = new Message(7);
                        loginPage.put("target", Resources.toInteger(17));
                        showConfirm("请输入已开通飞信的移动手机号或飞信号。", "确定", loginPage, "退出", new Message(18));
                        break;
                    }
                    default:
                        showRetryDialog(failText);
                        break;
                }
                return;
            }
            case 202: {
                //新用户注册
                if (request.getResponseCode() == 200) {
                    // Registration accepted: the login query is sent again and the login progress
                    // page shown; the next IM login then offers the profile form.
                    registered = true;
                    pendingRegistration = true;
                    HttpRequest req = new HttpRequest(201, this);
                    FetionAgentHolder.getFetionAgent().send(req);
                    showPage(28, null);
                    return;
                }
                break;
            }
            case 203: {
                switch (request.getResponseCode()) {
                    case -999:
                        // Resume reply: a dropped connection retries while automatic login is on;
                        // without it nothing is shown.
                        if (autoLogin) {
                            retryConnect();
                            return;
                        }
                        break;
                    // On success, status 99 ends with an exit dialog and 101 logs into IM with the
                    // user's current state as presence; other statuses do nothing.
                    case 200: {
                        Record[] result = FetionAgentHolder.getFetionAgent().getRecords(9);
                        UserInfo ui = (UserInfo) result[0];
                        switch (ui.getStatus()) {
                            case 99:
                                showExitDialog("该帐号服务已关闭");
                                break;
                            case 101: {
                                Message imLogin = new Message(201);
                                imLogin.put("object", String.valueOf(((UserInfo) FetionAgentHolder
                                        .getFetionAgent().getRecords(9)[0]).getState()));
                                handleCommand(imLogin);
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    // Other codes offer retry (43) or exit.
                    default:
                        showConfirm("服务器连接失败", "重试", new Message(43), "退出", new Message(18));
                        return;
                }
                break;
            }
            case 216: {
                // Agreement for registration: page 99 gets a title, the agreement lines, an agree
                // button that registers behind a wait dialog, and exit.
                if ("Imps".equals((String) request.get("attributes"))) {
                    Message agree = new Message(100);
                    agree.put("suspending_msg", "正在注册飞信，请稍候...");
                    Object[] sd = new Object[] {"欢迎加入飞信", (String[]) request.getResult(), "同意", agree, "退出",
                            new Message(18)};
                    showPage(99, sd);
                    return;
                }
                break;
            }
            case 231: {
                int responseCode = request.getResponseCode();
                // Scheduled SMS errors become dialog text. For 486 the server's reason string is
                // mapped; an unknown reason is shown as received, and no reason gives a general
                // check-failed text.
                if (responseCode != 200) {
                    String text = "服务器内部错误";
                    switch (responseCode) {
                        case 405:
                            text = "没有设置定时短信的能力";
                            break;
                        case 406:
                            text = "消息内容包含敏感词";
                            break;
                        case 486:
                            if ((text = (String) request.getResult()) == null) {
                                text = "请求数据服务端校验未通过";
                                break;
                            }
                            if ("sms-send-time".equals(text)) {
                                text = "指定时间上已经有定时短信";
                                break;
                            }
                            if ("sms-daily-limit".equals(text)) {
                                text = "超过日限制";
                                break;
                            }
                            if ("sms-monthly-limit".equals(text)) {
                                text = "超过月限制";
                                break;
                            }
                            if ("sms-non-send-limit".equals(text)) {
                                text = "超过未发送限制";
                                break;
                            }
                            if ("receiver-num-limit".equals(text)) {
                                text = "接收人数超过限制";
                                break;
                            }
                            if ("sms-send-time-range-out".equals(text)) {
                                text = "发送时间限制";
                            }
                            break;
                        case 488:
                            text = "用户停机";
                            break;
                        default:
                            break;
                    }
                    // Only a cancel button, which restores the footer through message 11.
                    showConfirm(text, null, null, "取消", new Message(11));
                    return;
                }
                break;
            }
            case 234: {
                // Same pattern for deletion, without reason strings.
                int responseCode = request.getResponseCode();
                if (responseCode != 200) {
                    String text = "服务器内部错误";
                    switch (responseCode) {
                        case 404:
                            text = "要删除的短信不属于申请人";
                            break;
                        case 406:
                            text = "一次删除的定时短信过多";
                            break;
                        case 409:
                            text = "定时短信已被发送";
                            break;
                        default:
                            break;
                    }
                    showConfirm(text, null, null, "取消", new Message(11));
                    return;
                }
                break;
            }
            case 235: {
                int responseCode = request.getResponseCode();
                // Same pattern as 231, with one more reason and without the 405 and 488 texts.
                if (responseCode != 200) {
                    String text = "服务器内部错误";
                    switch (responseCode) {
                        case 406:
                            text = "消息内容包含敏感词";
                            break;
                        case 486:
                            if ((text = (String) request.getResult()) == null) {
                                text = "请求数据服务端校验未通过";
                                break;
                            }
                            if ("sms-send-time".equals(text)) {
                                text = "指定时间上已经有定时短信";
                                break;
                            }
                            if ("sms-daily-limit".equals(text)) {
                                text = "超过日限制";
                                break;
                            }
                            if ("sms-monthly-limit".equals(text)) {
                                text = "超过月限制";
                                break;
                            }
                            if ("sms-non-send-limit".equals(text)) {
                                text = "超过未发送限制";
                                break;
                            }
                            if ("receiver-num-limit".equals(text)) {
                                text = "接收人数超过限制";
                                break;
                            }
                            if ("sms-send-time-range-out".equals(text)) {
                                text = "发送时间限制";
                                break;
                            }
                            if ("sms-update-time-range-out".equals(text)) {
                                text = "超过修改时限";
                            }
                            break;
                        default:
                            break;
                    }
                    showConfirm(text, null, null, "取消", new Message(11));
                    return;
                }
                break;
            }
            case 300: {
                switch (request.getResponseCode()) {
                    case -999:
                        // A dropped connection during automatic reconnection of an existing
                        // session goes on with the retry path, which asks the user in the end.
                        if (autoLogin && loggedIn) {
                            retryConnect();
                            break;
                        }
                        showRetryDialog("登录失败，是否继续登录？");
                        break;
                    // Success continues with the IM login, hidden if set.
                    case 200: {
                        Message userQuery = new Message(201);
                        ConfigEntry hiddenEntry = (ConfigEntry) FetionAgentHolder
                                .getFetionAgent().getRecord(ResourceKeys.HIDDEN_LOGIN, 10);
                        if (hiddenEntry != null && "true".equals(hiddenEntry.getValue())) {
                            userQuery.put("object", String.valueOf(-1));
                        }
                        handleCommand(userQuery);
                        break;
                    }
                    default:
                        showRetryDialog("登录失败，是否继续登录？");
                        break;
                }
                return;
            }
            case 301: {
                int responseCode = request.getResponseCode();
                switch (responseCode) {
                    case -999:
                        if (loggedIn) {
                            showConfirm("服务器连接失败", "重试", new Message(43), "退出", new Message(18));
                            break;
                        }
                        showRetryDialog("登录失败，是否继续登录？");
                        break;
                    case 200: {
                        // IM login accepted: reconnect state is reset and the login time stored.
                        autoLogin = false;
                        retryCount = 0;
                        loggedOutByServer = false;
                        StatsReporter.report(4);
                        lastLoginTime = System.currentTimeMillis();
                        // Only when arriving from the login progress page: the recent page is
                        // built, the first-login page or the recent tab shown, the login kind
                        // saved and an upgrade checked.
                        if (currentPage.getPageType() == 28) {
                            BasePage recent = createPage(2, 0, getTopMargin(2) + getTitleHeight(2), width,
                                    height - getTopMargin(2) - getTitleHeight(2), null);
                            if (recent != null && recent.isCacheable()) {
                                pages.put(Resources.toInteger(2), recent);
                            }
                            ConfigEntry firstLogin = (ConfigEntry) Fetion.getFetionAgent().getRecord(ConfigKeys.FIRST_LOGIN, 10);
                            if (firstLogin == null) {
                                FetionAgentHolder.getFetionAgent().saveRecord(new ConfigEntry(ConfigKeys.FIRST_LOGIN, "true"), 10);
                                // On the very first login a newly registered user goes straight to
                                // the recent tab; anyone else sees page 111 with the contact list
                                // page and a welcome title.
                                String welcome = registered && pendingRegistration ? "true" : "false";
                                Hashtable data = new Hashtable(2);
                                data.put("page", pages.get(Resources.toInteger(101)));
                                if (!"true".equals(welcome)) {
                                    data.put("pageTitle", "欢迎使用手机飞信");
                                    showPage(111, data);
                                    welcomeSent = true;
                                } else {
                                    showPage(2, null);
                                }
                            } else {
                                showPage(2, null);
                            }

                            // The password is saved only for type 3, after the server accepted it.
                            if (networkType == 3) {
                                ConfigEntry passwordEntry = new ConfigEntry(ConfigKeys.PASSWORD, userPassword);
                                FetionAgentHolder.getFetionAgent().saveRecord(passwordEntry, 10);
                            }
                            ConfigEntry typeEntry = new ConfigEntry(ConfigKeys.NETWORK_TYPE, String.valueOf(networkType));
                            fetionAgent.saveRecord(typeEntry, 10);
                            checkUpgrade();
                        }

                        floaterPanel.refresh();
                        // After registration the user is offered the profile form (page 4 with the
                        // user info); otherwise, if the phone book was never matched, the match
                        // prompt is queued. Both dialogs are skipped when page 111 was shown.
                        if (registered && pendingRegistration) {
                            pendingRegistration = false;
                            if (!welcomeSent) {
                                Message upload = new Message(7);
                                upload.put("target", Resources.toInteger(4));
                                upload.put("object", FetionAgentHolder.getFetionAgent().getRecords(9)[0]);
                                Message detail = new Message(11);
                                Floater f2 = new Floater(this, 1, "是", upload, "否", detail, "欢迎您使用飞信，是否填写您的个人资料?");
                                Message m_upload = new Message(13);
                                m_upload.put("floater", f2);
                                handleCommand(m_upload);
                            }
                        } else {
                            ConfigEntry pimMatched = (ConfigEntry) Fetion.getFetionAgent().getRecord(ConfigKeys.PIM_MATCHED, 10);
                            if (pimMatched == null) {
                                if (!welcomeSent) {
                                    Message sync = new Message(59);
                                    sync.put("object", pages.get(Resources.toInteger(101)));
                                    Floater f2 = new Floater(this, 1,
                                            "确定", sync, "", null, "匹配手机通讯录，方便找到正在使用飞信的手机联系人。");
                                    Message m_sync = new Message(13);
                                    m_sync.put("floater", f2);
                                    handleCommand(m_sync);
                                }
                                // Set even when the prompt itself was skipped.
                                registered = true;
                                pimSyncPending = true;
                            }
                        }
                        // Set on every successful IM login, whichever page it came from.
                        loggedIn = true;
                        break;
                    }
                    case 401: {
                        // 401, 404 and 430 (for type 3) send the user back to the login page 17.
                        Message updatePassword = new Message(7);
                        updatePassword.put("target", Resources.toInteger(17));
                        showConfirm("密码错误，请重新输入！", "确定", updatePassword, "", null);
                        break;
                    }
                    case 404: {
                        Message startup = new Message(7);
                        startup.put("target", Resources.toInteger(17));
                        showConfirm("该帐号尚未开通飞信，您可以使用飞信PC客户端注册开通。", "确定", startup, "", null);
                        break;
                    }
                    case 409:
                        showExitDialog("客户端版本过低");
                        break;
                    case 420: {
                        // 420 shows the verification code page with a retry dialog; 421 opens it
                        // with the code as data.
                        showPage(29, null);
                        Message inputCode = new Message(7);
                        inputCode.put("target", Resources.toInteger(17));
                        showConfirm("验证码输入有误，请重新输入", "确定", new Message(12), "取消", inputCode);
                        break;
                    }
                    case 421:
                        showPage(29, new Integer(responseCode));
                        break;
                    case 424:
                        showExitDialog("用户登录尝试超过规定次数");
                        break;
                    case 430: {
                        if (networkType == 1) {
                            showExitDialog("用户身份变更");
                            break;
                        }
                        Message error = new Message(7);
                        error.put("target", Resources.toInteger(17));
                        showConfirm("该帐号尚未开通飞信，您可以使用飞信PC客户端注册开通。", "确定", error, "", null);
                        break;
                    }
                    case 435:
                        showExitDialog("销毁用户未绑定邮箱");
                        break;
                    case 436:
                        showExitDialog("用户设置不允许多点登录");
                        break;
                    case 438:
                        showExitDialog("已登录了不支持多点登录的客户端");
                        break;
                    // Other codes end the session: a logged-in user may retry or exit, otherwise
                    // the retry dialog shows.
                    default:
                        loggedOutByServer = true;
                        if (loggedIn) {
                            showConfirm("服务器连接失败", "重试", new Message(43), "退出", new Message(18));
                            break;
                        }
                        showRetryDialog("登录失败，是否继续登录？");
                        return;
                }
                break;
            }
            // Only the logout started by a configuration refresh carries logout_type; its reply
            // cancels the fallback task and logs out locally. The server logout of message 36
            // carries none.
            case 307:
                if (request.get("logout_type") != null) {
                    TaskScheduler.getInstance().removeTask(timerTask);
                    logout();
                }
                break;
            case 309: {
                if (request.getResponseCode() == 200) {
                    GroupItem[] groups = (GroupItem[]) request.getResult();
                    // Results open page 14 with the whole request; no results close dialogs and
                    // show a notice.
                    if (groups != null && groups.length > 0) {
                        Message pageUpdate = new Message(7);
                        pageUpdate.put("target", Resources.toInteger(14));
                        pageUpdate.put("object", request);
                        handleCommand(pageUpdate);
                        return;
                    }
                    handleCommand(new Message(11));
                    Floater f = new Floater(this, 0,
                            "确定", new Message(11), "没有符合搜索条件的群。");
                    Message m = new Message(13);
                    m.put("floater", f);
                    handleCommand(m);
                    return;
                }
                break;
            }
            case 313: {
                // Contact details open page 5 with the result; any failure shows a notice.
                if (request.getResponseCode() == 200) {
                    showPage(5, request.getResult());
                    return;
                }
                Floater f = new Floater(this, 0,
                        "确定", new Message(11), "获取联系人信息失败");
                Message m = new Message(13);
                m.put("floater", f);
                handleCommand(m);
                return;
            }
            // Replies to cancel requests need nothing.
            case 336:
                return;
            case 347:
                // 285 and 286 are the success codes of these two requests.
                if (285 == request.getResponseCode()) {
                    currentPage.showTip("您的推荐提交成功", 0);
                    return;
                }
                if (404 == request.getResponseCode()) {
                    currentPage.showTip("您输入的号码错误，请重新输入!", 0);
                    return;
                }
                if (486 == request.getResponseCode()) {
                    currentPage.showTip("发送超过限制", 0);
                    return;
                }
                break;
            case 361: {
                String text = "发送成功";
                if (286 != request.getResponseCode()) {
                    text = "升级短信发送失败！";
                }
                showConfirm(text, "确定", new Message(11), null, null);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Single record changes need nothing here.
     */
    public final void onItemChanged(Record comp, int subtype, int type) {
        if (comp == null) {
            return;
        }
    }

    public final void onItemsUpdated(Record[] comps, int subtype, int type) {
        if (comps == null) {
            return;
        }
        // Example: conversations with 2, 5 (muted) and 1 unread give 3; null entries add 0.
        if (subtype == 5 && type == 4) {
            unreadCount = 0;
            for (int i = 0; i < comps.length; i++) {
                Conversation item = (Conversation) comps[i];
                unreadCount += item != null && !item.isMuted() ? item.getUnreadCount() : 0;
            }
            displayModule.repaint();
        }
    }

    private BasePage createPage(int type, int x, int y, int w, int h, Object data) {
        // Cache first: for a cached type the existing page is returned and data is not used.
        BasePage page = (BasePage) pages.get(Resources.toInteger(type));
        if (page != null) {
            return page;
        }
        // Unknown types build nothing.
        switch (type) {
            case 0:
                page = new HomePage(this, 0, y, w, h);
                break;
            case 2:
                page = new RecentPage(this, 0, y, w, h);
                break;
            case 3:
                page = new SettingsPage(this, 0, y, w, h, data);
                break;
            case 4:
                page = new InfoPage(this, 0, y, w, h, data);
                break;
            case 5:
                page = new FormPage(this, 0, y, w, h, data);
                break;
            case 6:
                page = new ServicesPage(this, 0, y, w, h);
                break;
            case 7:
                page = new ContactPage(this, 0, y, w, h, data);
                break;
            case 8:
                page = new ChatPage(this, 0, y, w, h, data, type);
                break;
            case 9:
                page = new ListPage2(this, 0, y, w, h, data);
                break;
            case 10:
                page = new ListPage(this, 0, y, w, h, data);
                break;
            case 11:
                page = new DetailPage(this, 0, y, w, h, data);
                break;
            case 12:
                page = new InputPage(this, 0, y, w, h, false);
                break;
            case 13:
                page = new InputPage(this, 0, y, w, h, true);
                break;
            case 14:
                page = new GroupSearchResultPage(this, 0, y, w, h, data);
                break;
            case 15:
                page = new MenuPage(this, 0, y, w, h, data);
                break;
            case 16:
                page = new GroupPage(this, 0, y, w, h);
                break;
            case 17:
                page = new LoginPage(this, 0, y, w, h);
                break;
            case 18:
                page = new ErrorPage(this, 0, y, w, h);
                break;
            case 19:
                page = new SmsPage(this, 0, y, w, h, data);
                break;
            case 20:
                page = new SmsListPage(this, 0, y, w, h, data);
                break;
            case 21:
                page = new ClusterInfoPage(this, 0, y, w, h, data);
                break;
            case 22:
            case 26:
                page = new ListPage3(this, 0, y, w, h, data);
                break;
            case 23:
                page = new PhotoPage(this, 0, y, w, h);
                break;
            case 24:
                page = new FilePage(this, 0, y, w, h);
                break;
            case 25:
                page = new WeatherPage(this, 0, y, w, h, data);
                break;
            case 27:
            case 32: {
                // Types 27 and 32 share a page class; without data the type number is passed as
                // "object", and the current page goes along as "target".
                if (data == null) {
                    data = new Integer(type);
                }
                Hashtable resultList = new Hashtable();
                resultList.put("object", data);
                resultList.put("target", currentPage);
                page = new SuggestedFriendsPage(this, 0, y, w, h, resultList);
                break;
            }
            case 28:
                page = new ProfilePage(this, 0, y, w, h);
                break;
            case 29:
                page = new VerifyCodePage(this, 0, y, w, h);
                break;
            case 30:
                page = new PicturePage(this, 0, y, w, h, data);
                break;
            case 31:
                page = new PimContactsPage(this, 0, y, w, h, data);
                break;
            case 33:
                page = new CommandPage(this, 0, y, w, h, data);
                break;
            case 99:
                page = new WhatsNewPage(this, 0, y, w, h, data);
                break;
            case 100:
                page = new ActionPage(this, 0, y, w, h, data);
                break;
            case 101:
                page = new ContactListPage(this, 0, y, w, h);
                break;
            case 102:
                page = new RingPage(this, 0, y, w, h, data);
                break;
            case 103:
                page = new AlertPage(this, 0, y, w, h, data);
                break;
            case 104:
                page = new CallPage(this, 0, y, w, h, data);
                break;
            case 105:
                page = new NewsPage(this, 0, y, w, h, data);
                break;
            case 107:
                page = new ShortcutPage(this, 0, y, w, h);
                break;
            case 108:
                page = new MessagePage(this, 0, y, w, h, data);
                break;
            case 109:
                page = new NoticeListPage(this, 0, y, w, h, data);
                break;
            case 111:
                page = new MobileMatchPage(this, 0, y, w, h, data);
                break;
            default:
                break;
        }

        // Stores the type on the page, which getPageType returns to the layout and input code.
        page.setPageType(type);
        if (page != null && page.isCacheable()) {
            pages.put(Resources.toInteger(type), page);
        }
        return page;
    }

    public final void onUserInfoChanged(UserInfo ui) {
        // Nickname and state feed the tab header; the repaint shows them.
        currentUser = ui.getNickname();
        networkState = ui.getState();
        displayModule.repaint();
    }

    public static String getCurrentUser() {
        return currentUser;
    }

    /**
     * setPageTitle
     * @param stringKey String
     */
    public final void setPageTitle(String stringKey) {
        pageTitle = stringKey;
    }

    public final void setHint(String hint) {
        setPageTitle(hint);
    }

    public final void setCenterLabel(String label) {
        setPageTitle(label);
    }

    /**
     * Sets the current page's own title, not the footer.
     */
    public final void setTitle(String title) {
        currentPage.setPageTitle(title);
    }

    public final void setTitle(Buddy contact) {
        // A null contact clears the title.
        setTitle(contact == null ? "" : contact.getName());
    }

    /**
     * True until the first successful IM login and again after message 27 clears loggedIn.
     */
    public final boolean isSessionClosed() {
        return !loggedIn;
    }

    private void login(Hashtable data) {
        // Sends the login query 201. For type 3 the entered account is first checked against the
        // stored user; a different account fetches configuration first, whose reply saves the
        // account and calls startLogin again.
        networkType = ((Integer) data.get("nettype")).intValue();
        HttpRequest login = new HttpRequest(201, this);
        if (networkType == 3) {
            userName = (String) data.get("account");
            userPassword = (String) data.get("password");
            Record[] array = FetionAgentHolder.getFetionAgent().getRecords(9);
            String storedMobileNo = null;
            String storedFetionNo = null;
            if (array != null) {
                UserInfo ui = (UserInfo) array[0];
                storedMobileNo = ui.getMobileNo();
                storedFetionNo = ui.getFetionNo();
            }
            // the account must match the stored user, otherwise fetch a fresh configuration first
            if (storedMobileNo != null) {
                // Example: stored mobile A and number B, account B: the mobile test fails, the
                // number test passes and the query is sent. With no stored numbers at all any
                // account goes on.
                if (!userName.equals(storedMobileNo)) {
                    if (storedFetionNo == null) {
                        // fetchConfig sends nothing once logged in, so in that state this login
                        // ends without a request.
                        fetchConfig();
                        return;
                    } else if (!userName.equals(storedFetionNo)) {
                        fetchConfig();
                        return;
                    }
                }
            } else if (storedFetionNo != null) {
                if (!userName.equals(storedFetionNo)) {
                    fetchConfig();
                    return;
                }
            }

            login.put("client_type", "J2ME");
            login.put("platform", "JE2.0-GENERIC-COMMON");
            login.put("client_version", "client.example");
            login.put("login_access", new Integer(3));
            login.put("user_name", userName);
            login.put("user_pwd", userPassword);
        } else {
            // Other login kinds send only the access kind.
            login.put("login_access", new Integer(1));
        }
        login.put("resume_network", "resume");
        FetionAgentHolder.getFetionAgent().send(login);
    }

    /**
     * startLogin
     */
    private boolean startLogin(int type) {
        // Collects login data from stored records and hands it to login. Returns false only for
        // type 3 without a stored account, so the constructor can fall back to the home page.
        networkType = type;
        Hashtable data = new Hashtable();
        if (networkType == 3) {
            // A local, hiding the field; login sets the field.
            String userName = null;
            Record accountRecord = FetionAgentHolder.getFetionAgent().getRecord(ConfigKeys.ACCOUNT, 10);
            ConfigEntry accountEntry = null;
            if (accountRecord != null) {
                accountEntry = (ConfigEntry) accountRecord;
                userName = accountEntry.getValue();
            }

            if (Resources.isEmpty(userName)) {
                return false;
            }
            data.put("account", userName);

            // The typed password wins; otherwise the stored PASSWORD record is used, which must
            // exist.
            if (Resources.isEmpty(userPassword)) {
                data.put("password",
                        ((ConfigEntry) fetionAgent.getRecord(ConfigKeys.PASSWORD, 10)).getValue());
            } else {
                data.put("password", userPassword);

            }
            data.put("nettype", Resources.toInteger(3));
        } else {
            // Every other type is sent as 1.
            data.put("nettype", Resources.toInteger(1));
        }
        login(data);
        return true;
    }

    /**
     * fetchConfig
     */
    private void fetchConfig() {
        // Before login only; once logged in it does nothing.
        if (!loggedIn) {
            handleCommand(new Message(27));
        }
    }

    /**
     * isRegistered
     */
    public final boolean isRegistered() {
        return registered;
    }

    /**
     * setAccountLevel
     * @param accountLevel int
     */
    public final void setAccountLevel(int accountLevel) {
        this.accountLevel = accountLevel;
    }

    public final void filterContacts(String text) {
        // Expects the contact page in the cache, where initPages puts it.
        ContactPage contactPage = (ContactPage) pages.get(Resources.toInteger(7));
        contactPage.filterContacts(text);
    }

    /**
     * isLoggedIn
     * @return boolean
     */
    public final boolean isLoggedIn() {
        return loggedIn;
    }

    private void retryConnect() {
        // Example: counts 0, 1 and 2 wait 1 s, 10 s and 20 s before trying; at 3 the user gets
        // retry or exit, and the count stays 3 until a successful IM login resets it. The waits
        // block the calling thread.
        if (retryCount < RETRY_DELAYS.length) {
            try {
                Thread.sleep(RETRY_DELAYS[retryCount]);
            } catch (InterruptedException ex) {
            }
            // Type 3 repeats the password relogin; others send a resume request 203.
            if (networkType == 3) {
                handleCommand(new Message(200));
            } else {
                HttpRequest req = new HttpRequest(203, this);
                req.put("resume_network", "resume");
                FetionAgentHolder.getFetionAgent().send(req);
            }
            ++retryCount;
        } else {
            final String message = "服务器连接失败";
            Message retryMsg = new Message(43);
            Message exitMsg = new Message(18);
            showConfirm(message, "重试", retryMsg, "退出", exitMsg);
        }
    }

    /**
     * isAutoLogin
     * @return boolean
     */
    public final boolean isAutoLogin() {
        return autoLogin;
    }

    public final void handleEvent(ExpiringEntry task) {
        // Scheduled tasks: 0 matches the phone book, 1 adds a record listener, 3 is the logout
        // fallback.
        switch (task.type) {
            case 0: {
                // Phone book match. The listener gets status 4 first, then 3 when nothing changed,
                // 0 for an empty phone book, 1 for no list or a failure, 2 when access is refused.
                // Changed numbers go to the server in batches.
                boolean accessAllowed = true;
                RequestListener listener = (RequestListener) task.data;
                if (listener != null) {
                    // A request object built only to report status to the listener; it is not
                    // sent.
                    HttpRequest waiting = new HttpRequest(362, listener);
                    waiting.fireStatus(4, null);
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ex) {
                    }
                }

                // Marked "true" before reading and rewritten with the result at the end.
                ConfigEntry syncOkEntry = new ConfigEntry(ConfigKeys.PIM_SYNC_OK, "true");
                FetionAgentHolder.getFetionAgent().saveRecord(syncOkEntry, 10);

                try {
                    final RequestListener pimListener = listener;
                    // Read-only; a refused permission throws SecurityException, handled below.
                    PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                    if (list != null) {
                        Enumeration items = list.items();
                        if (items != null && items.hasMoreElements()) {
                            int contactIndex = 0;
                            // A batch of 20 unless a batch size is stored.
                            int batchSize = 20;

                            ConfigEntry batchSizeEntry = (ConfigEntry) FetionAgentHolder.getFetionAgent().getRecord(ResourceKeys.PIM_BATCH_SIZE, 10);
                            if (batchSizeEntry != null) {
                                batchSize = Integer.parseInt(batchSizeEntry.getValue());
                            }
                            int[] fieldIDs = null;
                            PimContact[] contacts = new PimContact[batchSize];

                            boolean needSyncContacts = false;

                            while (items != null && items.hasMoreElements()) {
                                String name = "";
                                Contact phoneContact = (Contact) items.nextElement();

                                // Supported fields are read once from the first contact's list and
                                // reused for all contacts.
                                if (fieldIDs == null) {
                                    fieldIDs = phoneContact.getPIMList().getSupportedFields();
                                }
                                // Fields are taken in that order, so a number only gets a name if
                                // a name field came before it; FORMATTED_NAME wins when it comes
                                // first, and NAME joins parts 0 and 1.
                                for (int i = 0; i < fieldIDs.length; i++) {
                                    int fieldID = fieldIDs[i];

                                    if (phoneContact.countValues(fieldID) > 0 && list.isSupportedField(fieldID)) {
                                        switch (fieldID) {
                                            case Contact.FORMATTED_NAME:
                                                if ("".equals(name)) {
                                                    name = phoneContact.getString(Contact.FORMATTED_NAME, 0);
                                                }
                                                break;
                                            case Contact.NAME: {
                                                String[] names = phoneContact.getStringArray(Contact.NAME, 0);
                                                if ("".equals(name)) {
                                                    if (names[0] != null) {
                                                        name = names[0];
                                                    }
                                                    if (names[1] != null) {
                                                        name = new StringBuffer().append(name).append(names[1]).toString();
                                                    }
                                                }
                                                break;
                                            }
                                            case Contact.TEL: {
                                                int phoneCount = phoneContact.countValues(fieldID);
                                                String[] phones = new String[phoneCount];
                                                for (int j = 0; j < phoneCount; j++) {
                                                    phones[j] = String.valueOf(phoneContact.getString(fieldID, j));
                                                    // A longer number is cut to its last 11 characters:
                                                    // 0012345678901 becomes 12345678901.
                                                    if (phones[j] != null && Resources.isPhoneNumber(phones[j])) {
                                                        final int length = phones[j].length();
                                                        // keep the last 11 digits
                                                        if (11 < length) {
                                                            phones[j] = phones[j].substring(length - 11, length);
                                                        }
                                                        // Known numbers are compared by name; new numbers
                                                        // and renamed ones are saved locally as type 6 and
                                                        // queued.
                                                        PimContact contact = (PimContact) Fetion.getFetionAgent().getRecord(phones[j], 6);
                                                        boolean contactChanged = false;

                                                        if (contact == null) {
                                                            contact = new PimContact(name, phones[j]);
                                                            contactChanged = true;
                                                        } else if (!name.equals(contact.getName())) {
                                                            contact.setName(name);
                                                            contactChanged = true;
                                                        }
                                                        if (contactChanged) {
                                                            contacts[contactIndex] = contact;
                                                            ++contactIndex;
                                                            needSyncContacts = true;

                                                            FetionAgentHolder.getFetionAgent().saveRecord(contact, 6);
                                                        }

                                                        // Checked after every accepted number; a full batch
                                                        // is sent and a fresh array started.
                                                        if (contactIndex == batchSize) {
                                                            HttpRequest tmp = new HttpRequest(362, pimListener);
                                                            tmp.put("pim_contact_list", contacts);
                                                            Fetion.getFetionAgent().send(tmp);
                                                            contactIndex = 0;
                                                            contacts = new PimContact[batchSize];
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                }

                            }
                            // The rest is copied into an array of exact length; with batch 20 and
                            // 47 changes, two full batches go out above and 7 here.
                            if (contactIndex != 0) {
                                final PimContact remainContacts[] = new PimContact[contactIndex];
                                System.arraycopy(contacts, 0, remainContacts, 0, remainContacts.length);
                                HttpRequest httpRequest = new HttpRequest(362, pimListener);
                                httpRequest.put("pim_contact_list", remainContacts);
                                Fetion.getFetionAgent().send(httpRequest);
                            }

                            // Nothing new or renamed: the listener learns nothing had to be sent.
                            if (!needSyncContacts) {
                                HttpRequest httpRequest = new HttpRequest(362, pimListener);
                                httpRequest.fireStatus(3, null);
                            }
                        } else if (pimListener != null) {
                            HttpRequest httpRequest = new HttpRequest(362, pimListener);
                            httpRequest.fireStatus(0, null);
                        }
                    } else if (pimListener != null) {
                        HttpRequest httpRequest = new HttpRequest(362, pimListener);
                        httpRequest.fireStatus(1, null);
                    }
                } catch (Exception e) {
                    // Refused access: the listener gets 2 and no match is recorded.
                    if (e instanceof SecurityException) {
                        if (listener != null) {
                            HttpRequest httpRequest = new HttpRequest(362, listener);
                            httpRequest.fireStatus(2, null);
                        }
                        accessAllowed = false;

                        RecentPage recent = (RecentPage) pages.get(Resources.toInteger(2));
                        UserStats us = recent.stats;
                        int friendCount = us.friendCount;
                        // Once per session and only with at most 20 friends: 3 to 6 friends get a
                        // prompt to add phone book contacts (message 53 opens page 31), other
                        // counts ask the server for 15 suggestions for the recent page. More
                        // friends, or a later refusal, show a plain request to allow access.
                        if (friendCount <= 20 && !contactsRead) {
                            if (friendCount >= 3 && 6 >= friendCount) {
                                if (3 <= friendCount && friendCount <= 6) {
                                    Floater f = new Floater(recent, 0,
                                            "确定", new Message(53), "取消", new Message(12), "加手机通讯录联系人为好友，免费聊天吧！");
                                    Message m = new Message(13);
                                    m.put("floater", f);
                                    handleCommand(m);
                                }
                            } else {
                                HttpRequest suggestRequest = new HttpRequest(356, recent);
                                suggestRequest.put("count", "15");
                                FetionAgentHolder.getFetionAgent().send(suggestRequest);
                            }
                            contactsRead = true;
                        } else {
                            Floater f = new Floater(this, 0, "", null, "关闭", new Message(12), "请允许读取通讯录数据！");
                            Message m = new Message(13);
                            m.put("floater", f);
                            handleCommand(m);
                        }
                    } else {
                        // Other exceptions and Errors count as allowed, so the match is still
                        // recorded as done.
                        if (listener != null) {
                            HttpRequest httpRequest = new HttpRequest(362, listener);
                            httpRequest.fireStatus(1, null);
                        }
                        accessAllowed = true;
                    }
                } catch (Error err) {
                    if (listener != null) {
                        HttpRequest httpRequest = new HttpRequest(362, listener);
                        httpRequest.fireStatus(1, null);
                    }
                    accessAllowed = true;
                }
                // "1" marks the phone book as matched, which stops the post-login prompt.
                if (accessAllowed) {
                    Fetion.getFetionAgent().saveRecord(new ConfigEntry(ConfigKeys.PIM_MATCHED, "1"), 10);
                }

                syncOkEntry = new ConfigEntry(ConfigKeys.PIM_SYNC_OK, accessAllowed ? "true" : "false");
                FetionAgentHolder.getFetionAgent().saveRecord(syncOkEntry, 10);
                return;
            }
            case 1: {
                // Deferred registration from message 9, with its listener and record type.
                Message command = (Message) task.data;
                ContactListener listener = (ContactListener) command.get("listener");
                Integer type = (Integer) command.get("type");
                FetionAgentHolder.getFetionAgent().addRecordListener(listener, type.intValue());
                return;
            }
            // Fallback of the configuration-refresh logout.
            case 3:
                logout();
                break;
            default:
                break;
        }

    }

    /**
     * 检查更新
     */
    private void checkUpgrade() {
        // Posts an upgrade notice as an unread system conversation when the advertised latest
        // version is newer than this client. Skipped when the stored network type is 3; without a
        // stored type, 1 is assumed.
        int savedNetworkType = 1;
        Record typeRecord = FetionAgentHolder.getFetionAgent().getRecord(ConfigKeys.NETWORK_TYPE, 10);

        ConfigEntry entry = null;
        if (typeRecord != null) {
            entry = (ConfigEntry) typeRecord;
            savedNetworkType = Integer.parseInt(entry.getValue());
        }

        if (savedNetworkType == 3) {
            return;
        }

        // notify at most once every three days
        Record info = fetionAgent.getRecord(ConfigKeys.UPGRADE_NOTICE_TIME, 10);
        if (info != null) {
            long lastTimestamp = Long.parseLong(((ConfigEntry) info).getValue());
            // 72 * 3600 * 1000 = 259200000 ms; a notice at time T blocks new ones until a login at
            // T + 259200000 or later.
            if (lastLoginTime - lastTimestamp < (72 * 3600 * 1000L)) {
                return;
            }
        }
        info = fetionAgent.getRecord(ResourceKeys.LATEST_VERSION, 10);
        if (info != null) {
            String latestVersion = ((ConfigEntry) info).getValue();
            if (isVersionNewer(latestVersion, Fetion.CONFIG_CLIENT_VERSION)) {
                // Conversation type 10 with a fixed system sender; the chat header draws no
                // contact icon for this type.
                Conversation chat = new Conversation();
                chat.setType(10);
                chat.setTime(System.currentTimeMillis());
                final Buddy sender = new Buddy();
                sender.setName("飞信又出新版本了，快升级吧！");
                chat.addMember("sip:-111111", sender);
                String[] extra = new String[2];
                extra[0] = "\nJava平台手机飞信又出新版本了，更多新功能等你来体验！\n\n快接收下载地址短信吧！";
                extra[1] = null;
                MessageRecord notice = new MessageRecord(Version.newMessageId(), null, extra, "系统消息", 1, "系统消息", "sip:-111111");
                chat.addMessage(notice, true);
                chat.setRead(false);
                // Saved as a conversation record, and the notice time stored, which starts the
                // next three-day gap.
                Fetion.getFetionAgent().saveRecord(chat, 5);
                entry = new ConfigEntry(ConfigKeys.UPGRADE_NOTICE_TIME, String.valueOf(lastLoginTime));
                FetionAgentHolder.getFetionAgent().saveRecord(entry, 10);
            }
        }
    }

    private static boolean isVersionNewer(String v1, String v2) {
        // Compares dot-separated numbers left to right; the first differing part decides.
        boolean newer = false;
        if (Resources.isEmpty(v1) || Resources.isEmpty(v2)) {
            return false;
        }
        String[] vs1 = Resources.split(".", v1);
        String[] vs2 = Resources.split(".", v2);
        try {
            // Parts missing from v2 count 0 and extra parts of v2 are ignored: "2.1.3" against
            // "2.1" gives true, "2.1" against "2.1.5" false, "2.10" against "2.9" true. A
            // non-numeric part ends the loop with false, as nothing was decided yet.
            for (int i = 0; i < vs1.length; i++) {
                int d1 = Integer.parseInt(vs1[i]);
                int d2 = 0;
                if (i < vs2.length) {
                    d2 = Integer.parseInt(vs2[i]);
                }
                if (d1 != d2) {
                    newer = d1 > d2;
                    break;
                }
            }
        } catch (NumberFormatException fmt) {
        }
        return newer;
    }

    public final boolean isPimSyncPending() {
        return pimSyncPending;
    }

    public final void clearPimSyncPending(boolean ignored) {
        // The argument is ignored.
        pimSyncPending = false;
    }

    private void logout() {
        fetionAgent.send(new HttpRequest(102, null));

        fetionAgent.send(new HttpRequest(364, null));

        // Every cached page is dropped, the three initial tab pages rebuilt and the home page
        // shown; the contact prompt may appear again next session.
        pages.clear();
        initPages();
        initServiceFlag();
        contactsRead = false;
        showPage(0, null);
    }

    private static void initServiceFlag() {
        // Writes "true" only when no record exists; an existing value is left as it is.
        Record flagRecord = fetionAgent.getRecord(ResourceKeys.SERVICE_FLAG, 10);
        ConfigEntry flagEntry = null;
        if (flagRecord == null) {
            flagEntry = new ConfigEntry(ResourceKeys.SERVICE_FLAG, String.valueOf("true"));
            fetionAgent.saveRecord(flagEntry, 10);
        }
    }

    private boolean requestPicture(int index, String tag) {
        // False when the slot is missing or expired (expiryState 2); otherwise its URL is
        // requested with tag as "object", naming the slot the picture is for.
        PictureCache cache = (PictureCache) fetionAgent.getRecord(String.valueOf(index), 19);
        if (cache == null || Resources.expiryState(cache.getStartTime(), cache.getEndTime()) == 2) {
            return false;
        } else {
            HttpRequest request = new HttpRequest(244, this);
            request.put("object", tag);
            request.put("url", cache.getUrl());
            fetionAgent.send(request);
            return true;

        }
    }

    public final void resetPageTitle() {
        // Undoes the blanking done by message 13 or brings back the footer saved by showPage.
        pageTitle = previousPageTitle;
    }
}
