/*
 * Shows a cluster's properties as a stack of labelled text boxes, all built once in the
 * constructor from a Hashtable parameter. Its "cluster" entry supplies the values and its "page"
 * entry is the page to go back to. The category id is turned into a display name by scanning
 * records of kind 11 as a two-level tree of categories and subcategories. saveAndExit either
 * switches back to the stored page, setting the container title first, or handles message 6 when
 * no page was given.
 */
package unnamed;

import cn.com.fetion.Fetion;

import java.util.Hashtable;
import java.util.Vector;

public final class ClusterInfoPage extends BasePage {
	private TextBox categoryField;
	private BasePage returnPage;
	private String clusterCategoryId;

	public ClusterInfoPage(Screen context, int x, int y, int width, int height, Object param) {
		super(context, x, y, width, height, "群属性");
		Hashtable pageParams = null;
		// With a null param there is no return page and no boxes are added; only the left label is
		// set.
		if (param != null) {
			pageParams = (Hashtable) param;
			returnPage = (BasePage) pageParams.get("page");
		}
		if (pageParams != null && pageParams.get("cluster") != null) {
			Cluster clusterInfo = (Cluster) pageParams.get("cluster");
			int contentY = 0;
			int contentPadding = 5;
			// Content is inset 5 px on each side, so a width of 240 at x becomes 230 at x + 5.
			x += contentPadding;
			width -= (contentPadding << 1);
			TextBox clusterId = new TextBox(this, "群号码", clusterInfo.getClusterNumber(), x, contentY, width, height, 1);
			// contentY adds up the box heights so each box sits directly under the previous one.
			contentY += clusterId.getHeight();
			addItem(clusterId);
			TextBox clusterName = new TextBox(this, "群名称", clusterInfo.getName(), x, contentY, width, height, 1);
			contentY += clusterName.getHeight();
			addItem(clusterName);
			TextBox clusterType = new TextBox(this, "群类型", clusterInfo.getType() == 2 ? "高级群" : "普通群", x, contentY, width, height, 1);
			contentY += clusterType.getHeight();
			addItem(clusterType);
			Record[] categories = FetionContext.getFetionAgent().getRecords(11);
			clusterCategoryId = clusterInfo.getCategoryId();
			// The box starts with the raw category id, which stays if no category records exist;
			// otherwise the scan below replaces it.
			categoryField = new TextBox(this, "群分类", clusterInfo.getCategoryId(), x, contentY, width, height, 1);
			// look up the category (or sub-category) name for the cluster's category id
			if (categories != null) {
				// break loop leaves this labelled block, so "未分类" is set only when neither a
				// top-level category nor any child matches the id.
				loop: {
					int categoryCount = categories.length;
					for (int i = 0; i < categoryCount; i++) {
						ClusterCategory category = (ClusterCategory) categories[i];
						if (clusterCategoryId != null && clusterCategoryId.equals(category.getId())) {
							// A top-level match with a null name shows "其它" instead.
							categoryField.setText(category.getName() == null ? "其它" : category.getName());
							repaint();
							break loop;
						} else {
							if (category.getChildren() != null && category.getChildren().size() > 0) {
								Vector children = category.getChildren();
								int childCount = children.size();
								for (int j = 0; j < childCount; j++) {
									ClusterCategory child = (ClusterCategory) children.elementAt(j);
									if (clusterCategoryId != null && clusterCategoryId.equals(child.getId())) {
										// A child match shows parent and child joined by a dash,
										// e.g. "A-B" for parent "A" and child "B".
										categoryField.setText(category.getName() + "-" + child.getName());
										categoryField.selectAll();
										categoryField.setCursorX((lineHeight + 3) * categoryField.getCursorX() + 7 + 6);
										repaint();
										break loop;
									}
								}
							}
						}
					}
					categoryField.setText("未分类");
				}
			}
			contentY += categoryField.getHeight();
			addItem(categoryField);
			TextBox heat = new TextBox(this, "群热度", String.valueOf(clusterInfo.getHeat()), x, contentY, width, height, 1);
			contentY += heat.getHeight();
			addItem(heat);
			TextBox intro = new TextBox(this, "群简介", clusterInfo.getIntro(), x, contentY, width, height, 1);
			contentY += intro.getHeight();
			addItem(intro);
			TextBox notice = new TextBox(this, "群公告", clusterInfo.getNotice(), x, contentY, width, height, 1);
			contentY += notice.getHeight();
			addItem(notice);
			TextBox memberCount = new TextBox(this, "群人数", Integer.toString(clusterInfo.getMemberCount()), x, contentY, width, height, 1);
			contentY += memberCount.getHeight();
			addItem(memberCount);
		}
		setLeftLabel("返回");
	}

	/**
	 * No action on this page.
	 */
	protected final void submitLogin() {
	}

	protected final void saveAndExit() {
		if (returnPage == null) {
			handleMessage(createMessage(6, null));
		} else {
			// A ChatPage return target gets its contact as the title; any other page gets an empty
			// title before the switch.
			if (returnPage instanceof ChatPage) {
				Fetion.s_pageContainer.setTitle(((ChatPage) returnPage).getContact());
			} else {
				Fetion.s_pageContainer.setTitle("");
			}
			Fetion.switchPage(returnPage);
		}
	}
}
