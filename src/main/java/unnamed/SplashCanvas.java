/*
 * Shows a black loading screen or a centred splash image for three seconds, then paints the
 * current Screen over the active palette's background and forwards key and pointer events to it.
 * Key codes are mapped to action numbers, first by raw code and then by game action, with -255
 * meaning none. When a handler result has bit 2 set, the display controller is repainted. Input is
 * ignored until ready is set, either by a null splash image or by the timer in paint. A static
 * palette list lets selectPalette switch the colors read by colorAt.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 启动画面，结束后将输入与绘制交给当前 Screen
public final class SplashCanvas
    extends Canvas
{
  /**
   * Must be set through setInputHandler before ready turns true, since every ready branch calls it
   * with no null check.
   */
  private Screen inputHandler; // handles UI action.
  private DisplayController displayModule;
  
  /**
   * Time of the last pointer press, used by pointerDragged to hold back drags within 200 ms of it.
   */
  private long                 pressTime;
  private long                 dragDuration;
  /**
   * Set once a drag is forwarded, so the following release is not sent as a tap.
   */
  private boolean              dragged;

  private Image                splashImage;
  /**
   * False while the splash shows; once true it is never reset in this class.
   */
  private boolean              ready;
  
  /**
   * Zero until the first paint that shows the image, which starts the three second timer.
   */
  private long splashStart;
  
  private static int[]                    paletteClassic    = { 12900327, 1678302, 156346, 415668, 286105,
      12900327, 13751252, 3312604, 1678302, 156346, 12900327, 10411775, 3191798, 227039, 12776189, 3984362, 608380,
      25017, 263172, 16777215, 16777215, 0, 16777215, 4868425, 11184810, 165079, 86930, 9027316, 25508, 3191798,
      227039, 1676522, 2388391, 25017, 421056, 8504556, 481430               };

  private static int[]                    paletteDark       = { 1261673, 88756, 74562, 6706, 154520, 165078,
      2392284, 87981, 165079, 86930, 1261673, 809377, 1733323, 148349, 12776189, 1261673, 16741122, 812986,
      5555185, 16777215, 10930141, 131586, 16777215, 3177383, 5555185, 88756, 74562, 10930141, 25508, 165079,
      86930, 808348, 158386, 1261673, 16777215, 3774197, 85660               };

  private static int[]                    paletteLight      = { 3289650, 4803662, 1029, 1184532, 6579043, 9605521,
      10789281, 4013373, 6198760, 4747696, 3289650, 5407434, 7960954, 3487029, 16316664, 2039583, 16741122, 5658204,
      14474717, 14474717, 13618894, 131586, 14474717, 6842215, 5000268, 4803662, 1842204, 13618894, 7763831,
      7960954, 3487029, 6119006, 8629740, 3289650, 10808062, 11513775, 5131854               };

  private static int[]                    paletteWarm       = { 14479048, 9094225, 3049759, 3040792, 11195007,
      14211288, 14609617, 8765266, 9094225, 5217283, 14479048, 10938729, 9094225, 4367665, 10743655, 3909147,
      16754946, 4031516, 1262343, 16777215, 16777215, 131586, 16777215, 6128724, 4539717, 9094225, 5217283, 11788672,
      6337087, 9094225, 4367665, 8571973, 7121710, 4031516, 10446635, 6797087, 421387               };

  private static int[]                    paletteCool       = { 16505321, 15370412, 15357335, 14435960, 14658494,
      14277081, 16505321, 14770052, 15370412, 15357335, 16505321, 16232657, 15509697, 15033758, 15572669, 13974143,
      16712300, 13775454, 6688308, 16777215, 16777215, 131586, 16777215, 9395570, 4473924, 15370412, 15357335,
      16037587, 15363489, 15509697, 15033758, 15046075, 16574192, 13775454, 11667809, 14891900, 11927633               };

  private static int[]                    paletteMuted      = { 16505267, 15447124, 14578435, 13986840, 13750222,
      14277081, 16115160, 15307868, 15437908, 14578435, 16505267, 16302983, 15579746, 15435291, 16629386, 15755291,
      16728326, 15179605, 6764291, 16777215, 16777215, 131586, 16777215, 7888707, 6764291, 15437908, 14578435,
      16106379, 15504944, 15579746, 15435291, 15115597, 16377818, 15179605, 12798208, 16628578, 15892228               };

  private static int[]                    paletteSoft       = { 14737632, 12303292, 7105644, 3092271, 10658724,
      14211288, 12303292, 8487298, 10329501, 7105644, 16777215, 14474460, 13356491, 12698049, 14869218, 11776947,
      16758298, 10855845, 131586, 16777215, 16777215, 131586, 16777215, 6842215, 3552822, 12303292, 7105644, 14474717,
      10132123, 13488077, 10000536, 10855846, 15265000, 10855845, 2463175, 7565938, 2829099               };

  /**
   * Indexed by selectPalette in insertion order: 0 classic, 1 light, 2 dark, 3 warm, 4 cool, 5
   * muted, 6 soft, which differs from the declaration order.
   */
  private static Vector                   palettes;

  static
  {
    palettes = new Vector(7);
    palettes.addElement(paletteClassic);
    palettes.addElement(paletteLight);
    palettes.addElement(paletteDark);
    palettes.addElement(paletteWarm);
    palettes.addElement(paletteCool);
    palettes.addElement(paletteMuted);
    palettes.addElement(paletteSoft);

    // activePalette is declared later without an initializer, so this assignment is kept and
    // classic is the default.
    activePalette =  (int[]) palettes.elementAt(0);
  }
  
    private static int[]      activePalette;
  
  /**
   * Creates the splash canvas in full screen mode.
   * 
   * @param displayModule the display controller that is repainted on input
   */
  public SplashCanvas(DisplayController displayModule)
  {
    this.setFullScreenMode(true);
    this.displayModule = displayModule;
  }

  /**
   * Sets the current Screen.
   * 
   * @param handler the current Screen
   */
  public final void setInputHandler(final Screen handler)
  {
    inputHandler = handler;
  }

  /**
   * Sets the splash image; null ends the splash at once.
   * 
   * @param background splash image
   */
  public final void setSplashImage(final Image background)
  {
    // A null image sets ready at once, so the next paint draws the Screen instead of the splash.
    this.splashImage = background;
    if (splashImage == null)
    {
      ready = true;
    }
  }

  protected final void keyPressed(final int keyCode)
  {
    if (ready)
    {
      // Raw codes win over game actions, so KEY_NUM2 gives 16 here, the same action as UP.
      int keyAction = mapKeyCode(keyCode);
      if (keyAction == -255)
      {
        keyAction = mapGameAction(getGameAction(keyCode));
      }
      // Unmapped keys are dropped without reaching the Screen.
      if (keyAction == -255)
      {
        return;
      }
      if ( (inputHandler.handleKey(keyAction) & 2) == 2)
      {
        // 打开下级画面
        displayModule.repaint();
      }
    }
  }

  protected final void keyRepeated(final int keyCode)
  {
    if (ready)
    {
      int keyAction = mapKeyCode(keyCode);
      if (keyAction == -255)
      {
        keyAction = mapGameAction(getGameAction(keyCode));
      }

      // only the direction actions repeat
      switch (keyAction)
      {
        // These are the values mapGameAction returns for LEFT, RIGHT, UP and DOWN, also reached by
        // KEY_NUM4, 6, 2 and 8; other actions and -255 fall through and do nothing.
        case 14:
        case 15:
        case 16:
        case 17:
          {
            if ( (inputHandler.handleKey(keyAction) & 2) == 2)
            {
              // 打开下级画面
              displayModule.repaint();
            }
            break;
          }
      }
    }
  }

  protected final void paint(final Graphics g)
  {
    final int canvasWidth = getWidth();
    final int canvasHeight = getHeight();

    if (ready)
    {
      g.setFont(Fonts.content);

      // draw back ground
      g.setColor(activePalette[0]);
      // Background fill uses palette entry 0 before the Screen paints over it.
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      // Stays on this canvas only when the Screen's paint returns true and this canvas is still
      // the current display; otherwise Navigator.showNext is called.
      if (inputHandler.paint(g, 0, true))
      {
        if (displayModule.display.getCurrent() == this)
        {
          return;
        }
      }

      // 画面失效,转入下个画面
      Navigator.showNext(displayModule.context, false);
    }
    else
    {
      g.setFont(Fonts.splash);

      // draw back ground
      g.setColor(0x000000);
      g.fillRect(0, 0, canvasWidth, canvasHeight);

      // draw loading information
      if (splashImage == null)
      {
        g.setColor(0xFFFFFF);
        g.drawString("加载中...", canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);
      }
      else
      {
        if (splashStart == 0L)
        {
          splashStart = System.currentTimeMillis();
        }
        // draw splash logo
        g.drawImage(splashImage, (canvasWidth - splashImage.getWidth()) >> 1,
            (canvasHeight - splashImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);

        // 3秒钟后结束启动画面
        if (System.currentTimeMillis() - splashStart >= 3000)
        {
          // The switch happens only inside paint, so the splash ends on the first paint at least
          // 3000 ms after the first image frame, e.g. frames at 0 and 3100 ms end it at 3100.
          splashImage = null;
          ready       = true;
        }
      }
    }
  }

  protected final void pointerDragged(final int x, final int y)
  {
    if (ready)
    {
      // Example: a press at 1000 ms and a drag at 1150 gives 150, which is ignored; a drag at 1250
      // gives 250, is forwarded and marks the gesture as a drag.
      dragDuration = System.currentTimeMillis() - pressTime;
      if (dragDuration > 200)
      {
        dragged = true;
        if ( (inputHandler.handlePointerDragged(x, y) & 2) == 2)
        {
          displayModule.repaint();
        }
      }
    }
  }

  protected final void pointerPressed(final int x, final int y)
  {
    if (ready)
    {
      pressTime = System.currentTimeMillis();
      if ( (inputHandler.handlePointerPressed(x, y) & 2) == 2)
      {
        //  打开下级画面
        displayModule.repaint();
      }
    }
  }

  protected final void pointerReleased(final int x, final int y)
  {
    if (ready)
    {
      if (!dragged)
      {
        if ( (inputHandler.handlePointerReleased(x, y) & 2) == 2)
        {
          //  打开下级画面
          displayModule.repaint();
        }
      }

      // Cleared after every release, so the next press starts as a tap.
      dragged = false;
    }
  }

  /**
   * Turns a value from getGameAction into an action number, or -255 when it is not a direction or
   * FIRE.
   */
  private static int mapGameAction(final int keyCode)
  {
    switch (keyCode)
    {
      case UP:
        return 16;

      case LEFT:
        return 14;

      case RIGHT:
        return 15;

      case DOWN:
        return 17;

      case FIRE:
        return 11;

      default:
        return -255;
    }
  }

  /**
   * Raw codes -6 and -7 give 12 and 13, the same as KEY_NUM1 and KEY_NUM3, and number keys 2, 4, 6
   * and 8 give the direction actions.
   */
  private static int mapKeyCode(final int keyCode)
  {
    switch (keyCode)
    {
      case -7:
        return 13;

      case -6:
        return 12;

      case KEY_POUND:
        return 18;

      case KEY_STAR:
        return 10;

      case KEY_NUM0:
        return 0;

      case KEY_NUM1:
        return 12;

      case KEY_NUM2:
        return 16;

      case KEY_NUM3:
        return 13;

      case KEY_NUM4:
        return 14;

      case KEY_NUM5:
        return 5;

      case KEY_NUM6:
        return 15;

      case KEY_NUM7:
        return 7;

      case KEY_NUM8:
        return 17;

      case KEY_NUM9:
        return 9;

      default:
        return -255;
    }
  }
  
  /**
   * Changes the colors for all instances at once; an index outside 0 to 6 makes Vector.elementAt
   * throw ArrayIndexOutOfBoundsException.
   */
  public static void selectPalette(int index) {
    activePalette = (int[]) palettes.elementAt(index);
  }

  /**
   * @param    index
   * @return The color at that index of the active palette.
   */
  public static int colorAt(final int index)
          {
      // Reads the active palette directly, so the result changes after selectPalette; an index
      // outside the array throws.
      return activePalette[index];
          }

}
