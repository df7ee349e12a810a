package utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays the children out in a row (axis 0) or a column (axis 1). A child added without a
 * constraint keeps its preferred size along the axis; a child added with a Float weight gets a
 * share of the space left, in proportion to its weight. For example, weights 8, 25, 25 and 50 on
 * 1080 free pixels give 80, 250, 250 and 500. With fill on, every child takes the whole size
 * across the axis; otherwise its preferred size, up to that.
 */
public class RelativeLayout implements LayoutManager2 {
  private final int axis;
  private boolean fill;
  private final Map<Component, Float> weights = new HashMap<>();

  public RelativeLayout(int axis) {
    this.axis = axis;
  }

  public void setFill(boolean fill) {
    this.fill = fill;
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (constraints instanceof Float) {
      weights.put(comp, (Float) constraints);
    } else {
      weights.remove(comp);
    }
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    weights.remove(comp);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }

  /**
   * Sizes add up along the axis and the largest counts across it. Weighted children count in the
   * preferred size only, since they can shrink to nothing.
   */
  private Dimension size(Container parent, boolean preferred) {
    int along = 0;
    int across = 0;
    for (Component comp : parent.getComponents()) {
      if (comp.isVisible()) {
        Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
        if (preferred || !weights.containsKey(comp)) {
          along += axis == 0 ? d.width : d.height;
        }
        across = Math.max(across, axis == 0 ? d.height : d.width);
      }
    }
    Insets in = parent.getInsets();
    return axis == 0 ? new Dimension(along + in.left + in.right, across + in.top + in.bottom)
        : new Dimension(across + in.left + in.right, along + in.top + in.bottom);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int width = parent.getWidth() - in.left - in.right;
    int height = parent.getHeight() - in.top - in.bottom;
    int free = axis == 0 ? width : height;
    int across = axis == 0 ? height : width;
    float total = 0;
    for (Component comp : parent.getComponents()) {
      if (comp.isVisible()) {
        Float weight = weights.get(comp);
        if (weight == null) {
          free -= axis == 0 ? comp.getPreferredSize().width : comp.getPreferredSize().height;
        } else {
          total += weight;
        }
      }
    }
    free = Math.max(free, 0);
    // Shares are rounded from the running sum of weights, so they add up to exactly the free space.
    float done = 0;
    int pos = 0;
    for (Component comp : parent.getComponents()) {
      if (comp.isVisible()) {
        Dimension d = comp.getPreferredSize();
        Float weight = weights.get(comp);
        int size;
        if (weight == null) {
          size = axis == 0 ? d.width : d.height;
        } else {
          size = Math.round(free * (done + weight) / total) - Math.round(free * done / total);
          done += weight;
        }
        int cross = fill ? across : Math.min(axis == 0 ? d.height : d.width, across);
        if (axis == 0) {
          comp.setBounds(in.left + pos, in.top, size, cross);
        } else {
          comp.setBounds(in.left, in.top + pos, cross, size);
        }
        pos += size;
      }
    }
  }
}
