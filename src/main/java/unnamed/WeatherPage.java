/*
 * A page that shows a forecast group "0" at the top of an item list, with application groups and
 * their channel entries below it. The constructor asks for the application list with request type
 * 204. Forecast data comes either from the Hashtable passed in as initData or from status-15
 * records after a type-206 request, and application data comes from status-8 records. A failed
 * response of either type is resent until a static counter reaches five. City switching uses two
 * LCDUI Lists built from a bundled resource; the chosen code is saved to config before the new 206
 * request is sent. The key and message handlers reset the left and center soft labels to match the
 * focused item and offer forwarding of a forecast line through a floater or an option menu.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class WeatherPage extends BasePage implements CommandListener {

    /**
     * Group "0" holds the forecast lines (level 1); application groups use the child index plus
     * one as their id and hold level-0 channel items.
     */
    public ItemListPanel itemList;

    /**
     * Cleared once forecast data has been applied, so later status-15 records are ignored until
     * loadWeather or a city choice sets it again.
     */
    public boolean needsWeather;

    /**
     * Makes sure group "0" is added once, before any application group, so the forecast stays
     * first in the list.
     */
    public boolean needsTitle;

    public boolean initialized;

    public boolean weatherAdded;

    /**
     * Shown until the first record arrives or until final failure; the hasChild checks make the
     * swap to itemList happen once.
     */
    private TextBlock loadingLabel;

    private TextBlock failLabel;
    /**
     * Both counters are static, so failures counted by one page carry over to any later
     * WeatherPage; once a counter reaches five, no further retry of that request type is sent.
     */
    private static int appListRetries;
    private static int weatherRetries;
    // 保存传递过来的天气预报信息和城市名称
    private Object initData;
    /**
     * Set by setWeatherData and used by formatTitle as the prefix of forwarded text.
     */
    private String cityName;
    private OptionMenu menu;
    // 省或直辖市列表
    private List provinceList;
    // 城市列表
    private List cityList;
    // 保存选择的城市编码
    private String[] cityCodes;
    // 保存省和直辖市信息
    private String[][] regionData;
    private Command backCommand;

    public WeatherPage(final Screen screen, final int x, final int y, final int width, final int height, final Object initData) {
        super(screen, x, y, width, height, null);

        this.needsWeather = true;
        this.needsTitle = true;
        this.backCommand = new Command("返回", Command.BACK, 1);
        this.loadingLabel = new TextBlock(this, x + 5, 4, width, height, "正在加载，请稍候...", 0);
        super.addChild(this.loadingLabel);
        this.failLabel = new TextBlock(this, x + 5, 4, width, height, "加载失败", 0);

        // Answers to this request arrive in onResponse, and the parsed data then reaches onRecord
        // or onRecords.
        final HttpRequest request = new HttpRequest(204, this);
        request.addParam("client_type", "J2ME");
        request.addParam("client_version", Fetion.CONFIG_CLIENT_VERSION);
        request.addParam("platform", "JE2.0-GENERIC-COMMON");
        FetionContext.getFetionAgent().send(request);

        // The list is not a child yet; it replaces loadingLabel when the first record arrives or
        // when the weather request finally fails.
        this.itemList = new ItemListPanel(this, x, 0, width, getClientHeight(), 1, false);

        this.initData = initData;
        this.setRightLabel("退出");
        this.setRightLabelEnabled(true);
        // Built for two lines here; handleKeyPress re-sizes it and sets its y above the command
        // bar each time before it is shown.
        this.menu = new OptionMenu(this, 0, 500, 0, 7 + OptionMenu.getLineHeight(2));

        // Types 8 and 15 are the status values that onRecord and onRecords test for.
        super.registerRecordType(8);
        super.registerRecordType(15);
    }

    /**
     * 用户键入按键事件处理.
     *
     * @param keyCode 按键键值
     * @return 刷新标志
     */
    public final int handleKeyPress(final int keyCode) {
        int result = 0;
        // Both soft labels are cleared first and then set again below for the focused item, so
        // keys that reach no case leave them empty.
        this.setLeftLabel("");
        Fetion.s_pageContainer.setCenterLabel("");

        ListItem[] items = null;
        boolean selectable = false;

        items = this.itemList.getItems("0");
        // Only list style 1 is treated as selectable; for other styles the base handling is
        // skipped and the method returns 0.
        if (this.itemList.style == 1) {
            selectable = true;
            final WeatherItem item = (WeatherItem) this.itemList.getFocusedItem();
            if (item != null) {
                // Key 11 on a level-1 forecast line is not passed to the base page, because case
                // 11 below handles it by showing the forward floater.
                if (item.level != 1 || keyCode != 11) {
                    result = super.handleKeyPress(keyCode);
                }
            } else {
                result = super.handleKeyPress(keyCode);
            }
        }

        WeatherItem item;
        if (selectable && (item = (WeatherItem) this.itemList.getFocusedItem()) != null) {
            this.setLeftLabel("确定");
            if (item.level == 1) {
                this.setLeftLabel("选项");
                // A single forecast line that is not the failure text, such as the loading line,
                // gets no left label and no key actions.
                if (items != null && items.length <= 1 && !"获取天气预报信息失败".equals(items[0].getText())) {
                    this.setLeftLabel("");
                } else {
                    switch (keyCode) {
                        case 11:
                            if ("获取天气预报信息失败".equals(items[0].getText())) {
                                return result;
                            }

                            // The floater's forward action carries message 100 with the formatted
                            // line; its close action sends message 58 to restore the center label.
                            final Message linkMessage = new Message(58);
                            linkMessage.put("object", "OK键查看");
                            final Floater linkFloater = new Floater(this, 1, "免费转发", this.createMessage(100, this.formatTitle(this.itemList.getFocusedItem().getText())), "关闭", linkMessage);
                            final Message linkFloaterMessage = new Message(13);
                            linkFloaterMessage.put("floater", linkFloater);

                            this.fillFloater(item.text, linkFloater);
                            this.handleMessage(linkFloaterMessage);
                            Fetion.s_pageContainer.setCenterLabel("");
                            StatsReporter.report(78);
                            break; // 显示小窗口
                        case 12: {
                            // On failure, key 12 goes straight to the province list. Otherwise the
                            // two-entry menu opens at y = screen height minus command-bar height
                            // minus menu height.
                            if ("获取天气预报信息失败".equals(items[0].getText())) {
                                this.loadRegionData();
                                this.showScreen(this.provinceList);
                                return result;
                            }

                            this.menu.clear();
                            this.menu.addItem("免费转发", false);
                            this.menu.addItem("切换城市", false);
                            this.menu.setWidth(this.pageWidth);
                            this.menu.setHeight(7 + OptionMenu.getLineHeight(2));
                            this.menu.layout();
                            this.menu.setY(Fetion.getScreenHeight() - BasePage.getCommandBarHeight() - this.menu.getHeight());
                            Fetion.s_pageContainer.setCenterLabel("OK键查看");
                            this.getContainer().sendMessage(this.createPopupMessage(this.menu));
                            return result;
                        }
                        case 16:
                        case 17:
                            // 预报信息获取成功时显示OK键查看, 否则提供切换城市
                            if (!"获取天气预报信息失败".equals(items[0].getText())) {
                                Fetion.s_pageContainer.setCenterLabel("OK键查看");
                            } else {
                                this.setLeftLabel("切换城市");
                            }
                            break;
                        default:
                            return result;
                    }
                    // Flags 3 are added only after cases 11, 16 and 17; case 12, key 11 on the
                    // failure line and all other keys return before this point.
                    result |= 3;
                }
            }
        }

        return result;
    }

    /**
     * 处理发送到本页面的消息.
     *
     * @param m Message对象
     */
    public final void handleMessage(final Message m) {
        // Items are read once before the switch; cases 132 and 133 use them to tell real forecast
        // data from a single status line.
        final ListItem[] items = this.itemList.getItems("0");
        switch (m.type) {
            // Case 11 has no break on purpose: it sets the center label and then falls into
            // default, which passes the message to the base page.
            case 11:
                Fetion.s_pageContainer.setCenterLabel("OK键查看");
            default:
                super.handleMessage(m);
                break;
            case 58:
                // Message 58 carries the text to put back in the center label; the floater close
                // actions and showExitDialog build it.
                Fetion.s_pageContainer.setCenterLabel(String.valueOf(m.get("object")));
                return;
            case 102: {
                // 选项菜单
                final OptionMenu submenu = (OptionMenu) m.get("object");
                // Message 102 is a menu selection. Any text other than the two entries reaches
                // break, and the message is then dropped without reaching the base page.
                if ("免费转发".equals(submenu.getSelectedText())) {
                    this.handleMessage(this.createMessage(100, this.formatTitle(this.itemList.getFocusedItem().getText())));
                    Fetion.s_pageContainer.setCenterLabel("");
                    StatsReporter.report(79);
                    return;
                }
                if ("切换城市".equals(submenu.getSelectedText())) {
                    // 切换城市
                    StatsReporter.report(96);
                    this.loadRegionData();
                    this.showScreen(this.provinceList);
                    return;
                }

                break;
            }
            case 132:
                // The forward floater is offered only when group "0" has more than one line,
                // meaning real data; otherwise the message is dropped.
                if (items != null && items.length > 1) {
                    final Message linkMessage = new Message(58);
                    linkMessage.put("object", "OK键查看");
                    final Floater linkFloater = new Floater(this, 1, "免费转发", this.createMessage(100, this.formatTitle(this.itemList.getFocusedItem().getText())), "关闭", linkMessage);
                    final Message linkFloaterMessage = new Message(13);
                    linkFloaterMessage.put("floater", linkFloater);
                    this.fillFloater(this.itemList.getFocusedItem().getText(), linkFloater);
                    Fetion.s_pageContainer.setCenterLabel("");
                    this.handleMessage(linkFloaterMessage);
                    return;
                }
                break;
            case 133: {
                // 根据条目不同而变化OK键和菜单键的功能
                final WeatherItem item = (WeatherItem) this.itemList.getFocusedItem();
                // Level-1 lines with real data get the option and view labels. A single line gets
                // "switch city" only if it is the failure text. Level-0 channel items get the
                // confirm label.
                if (item.level == 1) {
                    if (items != null && items.length > 1) {
                        Fetion.s_pageContainer.setCenterLabel("OK键查看");
                        this.setLeftLabel("选项");
                        return;
                    }
                    if ("获取天气预报信息失败".equals(this.itemList.getItems("0")[0].getText())) {
                        this.setLeftLabel("切换城市");
                    } else {
                        this.setLeftLabel("");
                    }

                    Fetion.s_pageContainer.setCenterLabel("");
                    return;
                }
                Fetion.s_pageContainer.setCenterLabel("");
                this.setLeftLabel("确定");
                return;
            }
            case 134:
                this.setLeftLabel("");
                Fetion.s_pageContainer.setCenterLabel("");
                return;
        }
    }

    /**
     * Only non-forecast items toggle; forecast lines are level 1 because setWeatherData,
     * showLoading and the failure path all add them with level 1.
     */
    protected final void collapseItem() {
        final WeatherItem item = (WeatherItem) this.itemList.getFocusedItem();
        if (item != null && item.level != 1) {
            item.toggle();
        }
    }

    protected final void showExitDialog() {
        ListItem item;
        String al = "";
        // Cancelling the exit floater restores the view hint only when a forecast line has focus
        // and more than one forecast line exists; in every other case it sends an empty label.
        if ((item = this.itemList.getFocusedItem()) != null) {
            final WeatherItem crtItem = (WeatherItem) item;
            if (1 == crtItem.level && 1 < this.itemList.getItems("0").length) {
                al = "OK键查看";
            }
        }

        final Message afterMessage = new Message(58);
        afterMessage.put("object", al);

        final Floater exitFloater = new Floater(this, 1, "确定", new Message(36), "取消", afterMessage, "确定要离开飞信？");
        final Message exitFloaterMessage = new Message(13);
        exitFloaterMessage.put("floater", exitFloater);

        this.getContainer().sendMessage(exitFloaterMessage);
    }

    public final void onRecord(final Record record, final int status, final int recordListId) {
        if (record == null) {
            return;
        }
        // initData is expected to be a Hashtable whose WEATHER_DATA entry is a String[][] and
        // whose WEATHER_CITY entry is the city. It is used on the first record of any status and
        // then set to null, so it is applied only once.
        if (this.initData != null) {
            if (this.needsTitle) {
                this.itemList.addGroup("0", "天气预报");
                this.needsTitle = false;
            }

            if (this.needsWeather) {
                final Hashtable container = (Hashtable) this.initData;
                this.setWeatherData((String[][]) container.get("WEATHER_DATA"), String.valueOf(container.get("WEATHER_CITY")));
                this.needsWeather = false;
            }
            // Keys 11 and 17 are fed to the list after the preloaded forecast is added, and then
            // the option and view labels are set to match.
            this.itemList.pressKey(11);
            this.itemList.pressKey(17);
            this.setLeftLabel("选项");
            Fetion.s_pageContainer.setCenterLabel("OK键查看");
            this.initData = null;
        }
        if (this.needsTitle) {
            this.itemList.addGroup("0", "天气预报");
            this.needsTitle = false;
        }

        // Status 15 is applied only while needsWeather is set, and the record is read as a
        // ParsedResponse.
        if (status == 15 && this.needsWeather) {
            final ParsedResponse weatherReply = (ParsedResponse) record;
            this.setWeatherData(weatherReply.getWeatherData(), weatherReply.getCity());
            this.needsWeather = false;
        } else if (status == 8) {
            final XmlNode node = ((AppData) record).getApplications();
            if (node == null) {
                return;
            }
            final XmlNode[] children = node.getChildren();

            if (children != null && children.length > 0) {
                String tempString = null;
                // The list mode defaults to 1 when no config entry exists.
                final ConfigEntry listModeEntry = (ConfigEntry) FetionContext.getFetionAgent().getConfig(ConfigKeys.APP_LIST_MODE, 10);
                int listMode = 1;
                if (listModeEntry != null) {
                    listMode = Integer.parseInt(listModeEntry.getValue());
                }
                for (int i = 0; i < children.length; i++) {
                    if (children[i] == null) {
                        continue;
                    }
                    tempString = children[i].getProperty("name");
                    if (tempString == null) {
                        continue;
                    }
                    // That group is skipped when list mode is 3, but ids still come from the child
                    // index, so gaps appear; for example skipping child 1 leaves groups "1" and
                    // "3".
                    if ("飞信同窗".equals(tempString) && 3 == listMode) {
                        continue;
                    }
                    this.itemList.addGroup(String.valueOf(i + 1), tempString);

                    XmlNode[] channels = children[i].getChildren();
                    if (channels == null || channels.length <= 0) {
                        continue;
                    }
                    // Only children of type "channel" that have a "name" child become level-0
                    // items, and each carries its "url" child text.
                    for (int j = 0; j < channels.length; j++) {
                        tempString = channels[j].getType();
                        if (!"channel".equals(tempString)) {
                            continue;
                        }
                        tempString = channels[j].getChildText("name");
                        if (tempString == null) {
                            continue;
                        }
                        this.itemList.addItem(new WeatherItem(tempString, channels[j].getChildText("url"), String.valueOf(i + 1),
                                0));
                    }
                    channels = null;
                }
            }
        }

        // Runs after every handled record, but the swap happens only the first time, while
        // loadingLabel is still a child.
        if (this.hasChild(this.loadingLabel)) {
            this.removeChild(this.loadingLabel);
            this.addChild(this.itemList);
        }
        this.repaint();
    }

    public final void onRecords(final Record[] records, final int status, final int recordListId) {
        if (records == null) {
            return;
        }

        // Only status-8 batches are handled, one record at a time through onRecord; batches with
        // any other status are ignored.
        if (status == 8) {
            // 逐条处理
            for (int i = 0; i < records.length; i++) {
                this.onRecord(records[i], status, recordListId);
            }
        }
    }

    // 接收响应信息
    public final void onResponse(final HttpRequest request) {
        final int status = request.getResponseCode();
        switch (request.getRequestType()) {
            case 204:
                // 200, 304 and 202 count as success. Any other code increments the shared counter
                // and resends an identical request, and the fifth failure shows failLabel instead.
                if (status != 200 && status != 304 && status != 202) {
                    if (++WeatherPage.appListRetries >= 5) {
                        if (this.hasChild(this.loadingLabel)) {
                            this.removeChild(this.loadingLabel);
                        }
                        this.addChild(this.failLabel);
                        this.repaint();
                        return;
                    }
                    final HttpRequest retry = new HttpRequest(204, this);
                    retry.addParam("client_type", "J2ME");
                    retry.addParam("client_version", Fetion.CONFIG_CLIENT_VERSION);
                    retry.addParam("platform", "JE2.0-GENERIC-COMMON");
                    FetionContext.getFetionAgent().send(retry);
                }
                break;
            case 206:
                if (status != 200) {
                    // Any code but 200 counts as a failure. The fifth one replaces group "0" with
                    // a single level-1 failure line, whose text the other handlers compare against
                    // to choose their labels.
                    if (++WeatherPage.weatherRetries >= 5) {
                        this.itemList.clearGroup("0");

                        this.itemList.addItem(new WeatherItem("获取天气预报信息失败", "", "0", 1));

                        if (this.hasChild(this.loadingLabel)) {
                            this.removeChild(this.loadingLabel);
                            this.addChild(this.itemList);
                        }
                        this.repaint();
                        return;
                    }

                    // requestWeather reads the saved city, and commandAction saves its choice
                    // before sending, so the retry targets the same city.
                    this.requestWeather();
                }
                break;
            default:
                break;
        }

        // super.onResponse runs for every response except the two final-failure paths, which
        // return early.
        super.onResponse(request);
    }

    /***
     * 解析并设置请求返回的天气预报
     *
     * @param weatherDatas 各天的天气预报数据
     */
    private void setWeatherData(final String[][] weatherDatas, String cityName) {
        StringBuffer title = new StringBuffer();
        title.append("天气预报");
        title.append(" ");
        title.append("(");
        // The title becomes "天气预报 (city)"; an empty city name is replaced by the failure text.
        if (Resources.isEmpty(cityName)) {
            cityName = "获取失败";
        }
        title.append(cityName);
        title.append(")");
        this.itemList.setGroupTitle("0", title.toString());
        this.itemList.clearGroup("0");
        StringBuffer bufferText = new StringBuffer();
        // Columns 3, 2, 4 and 5 of each row are joined, and the first three rows get a day tag.
        // For example, row 0 with A, B, C and D in those columns gives "[今天] A， B， C， D。". A
        // separator is added only when both the field and the one before it are non-empty.
        for (int i = 0; i < weatherDatas.length; i++) {
            switch (i) {
                case 0:
                    bufferText.append("[");
                    bufferText.append("今天");
                    bufferText.append("]");
                    break;
                case 1:
                    bufferText.append("[");
                    bufferText.append("明天");
                    bufferText.append("]");
                    break;
                case 2:
                    bufferText.append("[");
                    bufferText.append("后天");
                    bufferText.append("]");
                    break;
                default:
                    break;
            }
            bufferText.append(" ");
            // Empty fields are written back as "" into the caller's array, so the later equality
            // checks compare against "".
            weatherDatas[i][3] = Resources.isEmpty(weatherDatas[i][3]) ? "" : weatherDatas[i][3];
            bufferText.append(weatherDatas[i][3]);
            if (Resources.isEmpty(weatherDatas[i][2])) {
                weatherDatas[i][2] = "";
            } else if (!"".equals(weatherDatas[i][3])) {
                bufferText.append("，");
            }
            bufferText.append(" ");
            bufferText.append(weatherDatas[i][2]);
            if (Resources.isEmpty(weatherDatas[i][4])) {
                weatherDatas[i][4] = "";
            } else if (!"".equals(weatherDatas[i][2])) {
                bufferText.append("，");
            }
            bufferText.append(" ");
            bufferText.append(weatherDatas[i][4]);
            if (Resources.isEmpty(weatherDatas[i][5])) {
                weatherDatas[i][5] = "";
            } else if (!"".equals(weatherDatas[i][4])) {
                bufferText.append("，");
                bufferText.append(" ");
            }
            bufferText.append(weatherDatas[i][5]);
            bufferText.append("。");
            this.itemList.addItem(new WeatherItem(bufferText.toString(), "", "0", 1));
            bufferText.setLength(0);
        }
        this.cityName = cityName;
    }

    private void fillFloater(final String text, final Floater floater) {
        // The text is split on spaces. The first piece goes through formatTitle with a leading
        // space, and the second-to-last piece is joined with the last. For example, "[今天] A， B， C，
        // D。" gives blocks " city 今天", "A，", "B，" and "C，D。".
        String[] strings = Resources.split(" ", text);
        String string = "";
        TextBlock textBlock = null;
        int height = 0;
        for (int i = 0; i < strings.length; i++) {
            string = String.valueOf(strings[i]);

            if (i == 0) {
                string = new StringBuffer().append(" ").append(this.formatTitle(string)).toString();
            } else if (i == strings.length - 2) {
                string = String.valueOf(new StringBuffer().append(strings[i]).append(strings[i + 1]).toString());
                i++;
            }
            // Blocks are stacked from y 20 down by each block's height. The offset (pageWidth -
            // textWidth) >> 1 centers a block; for example a width of 176 and text of 100 gives
            // 38.
            textBlock = new TextBlock(this, 0, height + 20, this.pageWidth, 0, string, 0);
            textBlock.setOffsetX(this.pageWidth - font.stringWidth(textBlock.getText()) >> 1);

            floater.addLabel(textBlock);
            height += textBlock.getHeight();
        }

        // The last block is centered again with its offset clamped to 0 when it is wider than the
        // page; inside the loop that offset can be negative.
        int freeWidth;
        if ((freeWidth = this.pageWidth - font.stringWidth(textBlock.getText())) > 0) {
            textBlock.setOffsetX(freeWidth >> 1);
        } else {
            textBlock.setOffsetX(0);
        }
        floater.addLabel(textBlock);
    }

    public void requestWeather() {
        final HttpRequest request = new HttpRequest(206, this);
        // 获取最后一次选择的城市
        String lastCity = null;
        ConfigEntry cityEntry = null;
        // The city is looked up in order: the saved choice, then the default city config, then the
        // fixed code below.
        cityEntry = (ConfigEntry) Fetion.getFetionAgent().getConfig(ConfigKeys.WEATHER_CITY, 10);
        if (cityEntry == null) {
            // 如果没有，则使用默认城市编码
            cityEntry = (ConfigEntry) Fetion.getFetionAgent().getConfig(ResourceKeys.DEFAULT_WEATHER_CITY, 10);
        }
        // 仍然找不到时使用北京的编码
        if (cityEntry == null) {
            // 北京地区代号
            lastCity = "CN.bj.10.";
        } else {
            lastCity = cityEntry.getValue();
        }

        // 设置请求参数
        request.addParam("city", lastCity);

        Fetion.getFetionAgent().send(request);
    }

    public final void loadWeather() {
        // needsWeather is reset so the next status-15 record is applied to group "0".
        this.initialized = false;
        this.needsWeather = true;
        this.requestWeather();
    }

    public final void setListTitle(final String title) {
        this.itemList.setGroupTitle("0", title);
    }

    // 将“[分类]名称”格式化为“城市 分类名称”
    private String formatTitle(final String temp) {
        // Trace: "[今天] A，" gives category "今天" and rest " A，", so the result is "city 今天 A，". Text
        // without "[" or "]" gives "city " followed by the whole text.
        String fixedName = null;
        // Expects "[X]Y"; a line after the third day has no "[X]".
        int startIndex = temp.indexOf("[") + 1;
        String tempName = temp.substring(startIndex, temp.length());
        startIndex = tempName.indexOf("]");
        String category = startIndex == -1 ? "" : tempName.substring(0, startIndex);
        String forecastName = tempName.substring(startIndex + 1, tempName.length());

        StringBuffer buffer = new StringBuffer();
        buffer.append(this.cityName);
        buffer.append(" ");
        buffer.append(category);
        buffer.append(forecastName);

        fixedName = buffer.toString();
        buffer = null;
        return fixedName;
    }

    public final void commandAction(final Command c, final Displayable d) {
        final int cmdType = c.getCommandType();
        // A province row regionData[index + 1] holds entries of the form "name,code"; they are
        // split into cityNames and cityCodes, which share the same order.
        if (d.equals(this.provinceList)) {
            if (cmdType == Command.SCREEN || cmdType == Command.OK) {
                // cityEntries表示所选省或直辖市下的城市条目
                String[] cityEntries = this.regionData[this.provinceList.getSelectedIndex() + 1];
                // 保存城市的名称
                String[] cityNames = new String[cityEntries.length];
                // 保存城市的编码
                this.cityCodes = new String[cityEntries.length];
                for (int i = 0; i < cityEntries.length; i++) {
                    String[] city = Resources.split(",", cityEntries[i]);
                    cityNames[i] = city[0];
                    this.cityCodes[i] = city[1];
                }
                // 如果是北京、上海、天津、重庆，则直接查询，不再显示城市列表
                boolean isSpecialCity = false;
                // Only the first city's code is compared; for these four codes the city list is
                // skipped and the first entry is requested straight away.
                String tempCode = this.cityCodes[0];
                if ("CN.bj.10.".equals(tempCode) || "CN.sh.21.".equals(tempCode) || "CN.tj.22.".equals(tempCode) || "CN.cq.23.".equals(tempCode)) {
                    isSpecialCity = true;
                }

                if (isSpecialCity) {
                    this.needsWeather = true;
                    // 保存选择的城市代码
                    Fetion.getFetionAgent().setConfig(new ConfigEntry(ConfigKeys.WEATHER_CITY, this.cityCodes[0]),
                            10);

                    this.showScreen(null);
                    this.showLoading(cityNames[0]);

                    // 获取对应城市代码的天气预报
                    final HttpRequest request = new HttpRequest(206, this);
                    request.addParam("city", this.cityCodes[0]);

                    Fetion.getFetionAgent().send(request);
                    Fetion.s_pageContainer.setCenterLabel("");
                    this.setLeftLabel("");
                    return;
                }

                // A new List is built on each province choice, and its order matches cityCodes, so
                // the selected index maps directly to the code.
                this.cityList = null;
                this.cityList = new List("选择想要查询的城市", Choice.IMPLICIT, cityNames, null);
                this.cityList.addCommand(this.backCommand);
                this.cityList.setCommandListener(this);
                this.showScreen(this.cityList);
            } else if (cmdType == Command.BACK) {
                this.showScreen(null);

                // Back restores the left label that matches the current content: "switch city" on
                // failure, otherwise the options label.
                if ("获取天气预报信息失败".equals(this.itemList.getItems("0")[0].getText())) {
                    this.setLeftLabel("切换城市");
                } else {
                    this.setLeftLabel("选项");
                }
            }
        } else if (d.equals(this.cityList)) {
            if (cmdType == Command.SCREEN || cmdType == Command.OK) {
                this.showScreen(null);
                this.needsWeather = true;

                // The selected index is valid for cityCodes because both come from the same split
                // of the province row.
                int selectedIndex = this.cityList.getSelectedIndex();
                // 获取选择城市的编码
                final String cityCode = this.cityCodes[selectedIndex];
                // 刷新内容
                this.showLoading(this.cityList.getString(selectedIndex));

                // 保存选择的城市代码
                Fetion.getFetionAgent().setConfig(new ConfigEntry(ConfigKeys.WEATHER_CITY, cityCode),
                        10);
                // 获取对应城市代码的天气预报
                final HttpRequest request = new HttpRequest(206, this);
                request.addParam("city", cityCode);

                Fetion.getFetionAgent().send(request);
                Fetion.s_pageContainer.setCenterLabel("");
                this.setLeftLabel("");
            } else if (cmdType == Command.BACK) {
                // 重新返回选择省和直辖市列表
                this.showScreen(this.provinceList);
            }
        }
    }

    /***
     * 显示“正在获取”信息
     *
     * @param city 城市名称
     */
    private void showLoading(final String city) {
        // Group "0" is cleared and refilled with a single red (0xFF0000) level-1 line naming the
        // city, until the 206 response replaces it.
        StringBuffer title = new StringBuffer();
        title.append("天气预报");
        title.append(" ");
        title.append("(");
        title.append(city);
        title.append(")");
        this.itemList.setGroupTitle("0", title.toString());
        this.itemList.clearGroup("0");
        title.setLength(0);

        title.append("正在获取");
        title.append(city);
        title.append("的天气预报,请稍后");
        title.append("...");

        WeatherItem item;
        (item = new WeatherItem(title.toString(), "", "0", 1)).setColor(0xFF0000);
        this.itemList.addItem(item);
        title.setLength(0);
        title = null;
    }

    /***
     * 读取城市编码
     */
    private void loadRegionData() {
        String[] provinces;
        // Loading happens only once; after that, regionData and provinceList are reused.
        if (this.regionData != null) {
            return;
        }
        InputStream inputStream = null;
        try {
            // The resource is read from the jar root through the String class. Its layout is: a
            // 4-byte length, that many UTF-8 bytes of comma-separated province names, 4 bytes per
            // province that are skipped, then for each province a 4-byte length and its city text.
            inputStream = "".getClass().getResourceAsStream("/wpc");
            byte[] lengthBytes = new byte[4];
            inputStream.read(lengthBytes, 0, 4);
            int provincesLength = Resources.toInt(lengthBytes);
            byte[] provinceBytes = new byte[provincesLength];
            inputStream.read(provinceBytes, 0, provincesLength);
            String provinceText = new String(provinceBytes, "utf-8");
            provinces = Resources.split(",", provinceText);
            // 跳过每个省或直辖市的4字节头
            for (int i = 0; i < provinces.length; i++) {
                inputStream.read(lengthBytes, 0, 4);
            }
            // Slot 0 holds the province names and slot i + 1 holds the ":"-separated cities of
            // province i, which is why commandAction indexes with getSelectedIndex() + 1.
            this.regionData = new String[provinces.length + 1][];
            // provinces表示省和直辖市信息
            this.regionData[0] = provinces;
            for (int i = 0; i < provinces.length; i++) {
                inputStream.read(lengthBytes, 0, 4);
                int citiesLength = Resources.toInt(lengthBytes);
                byte[] cityBytes = new byte[citiesLength];
                inputStream.read(cityBytes, 0, citiesLength);
                String cityText = new String(cityBytes, "utf-8");
                // regionData[i + 1]表示城市信息
                this.regionData[i + 1] = Resources.split(":", cityText);
            }
            // 选择省和直辖市
            this.provinceList = new List("选择省和直辖市", Choice.IMPLICIT, provinces, null);
            // The province list is created only after every block has been read, so an IOException
            // part way through leaves it unset.
            this.provinceList.addCommand(this.backCommand);
            this.provinceList.setCommandListener(this);
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (final IOException e) {
            }
        }
    }
}
