/*
 * Draws and caches pairs of tag images: a tab pointed on the right and a label pointed on the
 * left, each carrying the tag text. Colours, paddings, point length and font are read from
 * SupportProperties once, in the constructor. The normal, warning and metadata lookups each keep
 * their own lazily created map keyed by text, fill it through renderTag on a miss, and share one
 * default pair for null text. The single instance comes from TagCacheHolder.
 */
package ca.melrara.tags;

import ca.melrara.plugin.Pair;
import ca.melrara.plugin.SupportProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders and caches the tab and label images drawn for tags.
 */
public class TagImageCache {
  /**
   * The holder class is initialised, and the instance built, on the first call.
   */
  public static TagImageCache getInstance() {
    return TagCacheHolder.INSTANCE;
  }

  /**
   * Default screen configuration, used to create every scratch and output image.
   */
  private final GraphicsConfiguration gc;

  /**
   * Maps are created on first use; 257 is only their initial capacity.
   */
  private Map<String, Pair<Image,Image>> cache = null;
  private Map<String, Pair<Image,Image>> warningCache = null;
  private Map<String, Pair<Image,Image>> metadataCache = null;
  /**
   * Pair for null text, drawn once and shared by all three lookups.
   */
  private Pair<Image,Image> defaultImage = null;
  
  private final Font font;
  private int paddingTop = 0;
  private int paddingBottom = 0;
  private int paddingLeft = 0;
  private int paddingPointy = 0;
  private int polygonPointLength;
  private final Color fillColour;
  private final Color borderColour;
  private final Color fontColour;
  private final Color warningFillColour;
  private final Color warningBorderColour;
  private final Color warningFontColour;
  private final Color metadataFillColour;
  private final Color metadataBorderColour;
  private final Color metadataFontColour;

  private TagImageCache() {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gDev = ge.getDefaultScreenDevice();
    gc = gDev.getDefaultConfiguration();
    
    // colours and metrics from the properties
    borderColour = SupportProperties.instance().getColor("tag.border.colour", new Color(100, 100, 100));  
    fillColour = SupportProperties.instance().getColor("tag.fill.colour", new Color(100, 100, 100));
    fontColour = SupportProperties.instance().getColor("tag.font.colour", new Color(100, 100, 100));
    warningBorderColour = SupportProperties.instance().getColor("tag.warning.border.colour", new Color(100, 100, 100));
    warningFillColour = SupportProperties.instance().getColor("tag.warning.fill.colour", new Color(100, 100, 100));
    warningFontColour = SupportProperties.instance().getColor("tag.warning.font.colour", new Color(100, 100, 100));
    metadataBorderColour = SupportProperties.instance().getColor("tag.metadata.border.colour", new Color(100, 100, 100));
    metadataFillColour = SupportProperties.instance().getColor("tag.metadata.fill.colour", new Color(100, 100, 100));
    metadataFontColour = SupportProperties.instance().getColor("tag.metadata.font.colour", new Color(100, 100, 100));
    
    // These reads pass no fallback argument, unlike the colours and the font.
    polygonPointLength = SupportProperties.instance().getInt("tag.polygon.point.length");
    paddingTop = SupportProperties.instance().getInt("tag.paddingTop");
    paddingBottom = SupportProperties.instance().getInt("tag.paddingBottom");
    paddingLeft = SupportProperties.instance().getInt("tag.paddingLeft");
    paddingPointy = SupportProperties.instance().getInt("tag.paddingPointy");
    
    Font temp = SupportProperties.instance().getFont("tag.font.file", new Font(null, Font.PLAIN, 12));
         
    // A non-null font is resized to tag.font.size, with 12.0f as the fallback argument.
    if (temp != null) {
      temp = temp.deriveFont(SupportProperties.instance().getFloat("tag.font.size", 12.0f));
    }
    
    font = temp;
  }

  // lets the holder class reach the private constructor
  TagImageCache(byte unused) {
    this();
  }
  
  private Map<String, Pair<Image,Image>> getCache() {
    if (cache == null)
      cache = new HashMap<String, Pair<Image,Image>>(257);
    return cache;
  }
  
  private Pair<Image,Image> getDefaultImage() {
    if (defaultImage == null)
      defaultImage = renderTag(null, getCache(), fillColour, borderColour, fontColour);
    return defaultImage;
  }
  
  /**
   * Normal style; a miss renders the pair, and renderTag stores it in the map.
   */
  public final Pair<Image,Image> getImage(String metadata) {
    if (metadata == null) return getDefaultImage();
    Pair<Image,Image> item = getCache().get(metadata);
    if (item == null)
      item = renderTag(metadata, getCache(), fillColour, borderColour, fontColour);
    return item;
  }
  
  /**
   * Warning style, with its own map, so the same text yields a differently coloured pair here.
   */
  public final Pair<Image,Image> getWarningImage(String metadata) {
    if (metadata == null) return getDefaultImage();
    if (warningCache == null)
      warningCache = new HashMap<String, Pair<Image,Image>>(257);
    
    Pair<Image,Image> item = warningCache.get(metadata);
    if (item == null)
      item = renderTag(metadata, warningCache, warningFillColour, warningBorderColour, warningFontColour);
    return item;
  }

  /**
   * Metadata style, cached separately in the same way as the warning lookup.
   */
  public final Pair<Image,Image> getMetadataImage(String metadata) {
    if (metadata == null) return getDefaultImage();
    if (metadataCache == null)
      metadataCache = new HashMap<String, Pair<Image,Image>>(257);
    
    Pair<Image,Image> item = metadataCache.get(metadata);
    if (item == null)
      item = renderTag(metadata, metadataCache, metadataFillColour, metadataBorderColour, metadataFontColour);
    return item;
  }
  
  /**
   * Builds the tab and label for one text in the given colours and stores the pair itself: in
   * defaultImage for null, otherwise in target under the text.
   */
  private Pair<Image,Image> renderTag(String tag,
      final Map<String, Pair<Image,Image>> target,
      final Color fillColorx, 
      final Color borderColorx,
      final Color fontColorx) {
    // measure the text on a scratch image
    BufferedImage sizeHelp = gc.createCompatibleImage(200, 200);
    Graphics2D sizeGraphics = sizeHelp.createGraphics();
    sizeGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    sizeGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // For null, "yY" is measured only for its height, giving an empty tab as tall as one with
    // text.
    TextLayout layout = new TextLayout(tag == null ? "yY" : tag, font, sizeGraphics.getFontRenderContext());

    // Width is zero for null, so the default pair has only paddings and the point.
    int width = tag == null ? 0 : (int)Math.ceil(layout.getAdvance());
    int height = (int)Math.ceil(layout.getAscent() + layout.getDescent());
    int ascent = (int)Math.ceil(layout.getAscent());
    sizeGraphics.dispose();
    // Example: advance 40, paddingLeft 4, paddingPointy 3, point length 8 give fullWidth 55 and
    // startX 47; the tab runs (0,0), (47,0), (55,h/2), (47,h), (0,h).
    int fullWidth = width + paddingLeft + paddingPointy + this.polygonPointLength;
    int fullHeight = height + paddingTop + paddingBottom;
    int startX = fullWidth - polygonPointLength;
      
    // tab: pointed on the right
    Polygon poly1 = new Polygon(new int[] {
      0, startX, startX + polygonPointLength, startX, 0}, 
      new int[] {0, 0, fullHeight / 2, fullHeight, fullHeight}, 5);
      
    // One extra pixel each way keeps the border stroke along the right and bottom edges inside the
    // image.
    BufferedImage tab = gc.createCompatibleImage(
      fullWidth + 1, 
      fullHeight + 1,
      Transparency.TRANSLUCENT);
      
    Graphics2D tabGraphics = tab.createGraphics();
    tabGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    tabGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
    tabGraphics.setColor(fillColorx);
    tabGraphics.fill(poly1);
    tabGraphics.setColor(borderColorx);
    tabGraphics.draw(poly1);      
      
    if (tag != null) {
      // Relaid out against the tab's render context; the label below reuses this layout.
      layout = new TextLayout(tag, font, tabGraphics.getFontRenderContext());
      tabGraphics.setColor(fontColorx);
      // Baseline sits paddingTop plus the rounded-up ascent below the top edge.
      layout.draw(tabGraphics, paddingLeft, paddingTop + ascent);
    }
      
    tabGraphics.dispose();

    // label: pointed on the left
    Polygon poly2 = new Polygon(new int[] {
        polygonPointLength, startX + polygonPointLength,
        startX + polygonPointLength,
        polygonPointLength,
        0}, 
        new int[] {
        0, 0, 
        fullHeight, fullHeight, fullHeight / 2}, 5);
      
    // Same size as the tab; with the example numbers the label runs (8,0), (55,0), (55,h), (8,h),
    // (0,h/2).
    BufferedImage label = gc.createCompatibleImage(fullWidth + 1, fullHeight + 1,
        Transparency.TRANSLUCENT);
    Graphics2D labelGraphics = label.createGraphics();
    labelGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    labelGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
    labelGraphics.setColor(fillColorx);
    labelGraphics.fill(poly2);
    labelGraphics.setColor(borderColorx);
    labelGraphics.draw(poly2);      
      
    if (tag != null) {
      labelGraphics.setColor(fontColorx);
      // Text is shifted right past the point, where the tab had placed it at paddingLeft.
      layout.draw(labelGraphics, 
        paddingPointy + polygonPointLength, paddingTop + ascent);
    }
    
    labelGraphics.dispose();
    Pair<Image,Image> item = new Pair<Image,Image>(tab, label);
    // Storing here means the next lookup for this text hits the cache.
    if (tag == null) defaultImage = item;
    else target.put(tag, item);
    return item;
  }
}
