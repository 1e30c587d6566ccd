package ca.melrara.layout.element;

import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;

import java.awt.Rectangle;
import java.util.Vector;

// ---------------------------------------------------------------------------
// RegionProvider —— 区域查询能力
//   - 区域查询：getRegions / getRangeRegions / getRegionsAt
// ---------------------------------------------------------------------------
public interface RegionProvider {

    /** 获取整个 block 的区域矩形组 */
    Vector<Rectangle> getRegions(DocumentSession document);

    /** 获取指定文本范围的高亮区域矩形列表 */
    Vector<HighlightRect> getRangeRegions(DocumentSession document, TextPosition start, TextPosition end, int left, int top);

    /** 获取 block 内某个位置的区域矩形组 */
    Vector<HighlightRect> getRegionsAt(DocumentSession document, int left, int top);
}
