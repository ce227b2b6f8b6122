/*
 * Measures the children of the d_2 given to measure through that object's Measurer from K1(), then
 * re-runs its layout until the measured sizes stop changing. measure first tries a direct path,
 * open only when an optimization bit is set and no child has i0() or k0() true or is an h_2. If
 * both axes resolve there, it stops. Otherwise measureChildren sizes the children it can,
 * collectMatchConstraints gathers the MATCH_CONSTRAINT widgets, a first layout pass runs, and
 * those widgets are re-measured for up to two more passes. One MeasureResult is reused for every
 * measurement.
 */
package app.layout;

import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.f_2;
import androidx.constraintlayout.core.widgets.g_2;
import androidx.constraintlayout.core.widgets.h_2;

import java.util.ArrayList;

public class WidgetMeasurer {
    /**
     * Set once in the constructor. runLayoutPass and the size limits in measure use it rather than
     * the parent argument, so measure should be given this same object.
     */
    private androidx.constraintlayout.core.widgets.d_2 container;
    /**
     * Refilled by collectMatchConstraints on each measure call with the widgets that are
     * MATCH_CONSTRAINT on either axis, in child order.
     */
    private final ArrayList matchConstraintWidgets;
    /**
     * Shared by every measureWidget call, so a Measurer must copy what it needs before the next
     * call overwrites it.
     */
    private MeasureResult measureResult;

    public WidgetMeasurer(androidx.constraintlayout.core.widgets.d_2 parent) {
        matchConstraintWidgets = new ArrayList();
        this.measureResult = new WidgetMeasurer.MeasureResult();
        this.container = parent;
    }

    private boolean measureWidget(Measurer measurer, ConstraintWidget widget, int pass) {
        this.measureResult.horizontalBehaviour = widget.A();
        this.measureResult.verticalBehaviour = widget.T();
        this.measureResult.width = widget.W();
        this.measureResult.height = widget.x();
        MeasureResult result = this.measureResult;
        // measured is reset so that a Measurer which never sets it makes this method return false.
        result.measured = false;
        result.passMode = pass;
        boolean match_horizontal = result.horizontalBehaviour == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean match_vertical = this.measureResult.verticalBehaviour == DimensionBehaviour.MATCH_CONSTRAINT;
        // Both tests use d0 for either axis. An axis that is MATCH_CONSTRAINT with d0 above zero
        // and its y entry equal to 4 is reported to the Measurer as FIXED, while the widget keeps
        // its own behaviour.
        boolean horizontal = match_horizontal && widget.d0 > 0.0f;
        boolean vertical = match_vertical && widget.d0 > 0.0f;
        if (horizontal && widget.y[0] == 4) {
            MeasureResult result2 = this.measureResult;
            result2.horizontalBehaviour = DimensionBehaviour.FIXED;
        }

        if (vertical && widget.y[1] == 4) {
            MeasureResult result2 = this.measureResult;
            result2.verticalBehaviour = DimensionBehaviour.FIXED;
        }

        measurer.measure(widget, this.measureResult);
        // The four results are written back through l1, M0, L0 and B0. passMode then returns to
        // PASS_NONE so the shared result carries no stale pass.
        widget.l1(this.measureResult.resultWidth);
        widget.M0(this.measureResult.resultHeight);
        widget.L0(this.measureResult.hasBaseline);
        widget.B0(this.measureResult.resultBaseline);
        MeasureResult result2 = this.measureResult;
        result2.passMode = MeasureResult.PASS_NONE;
        return result2.measured;
    }

    private void measureChildren(androidx.constraintlayout.core.widgets.d_2 parent) {
        int childCount = parent.L0.size();
        boolean onlyEndsConstraints = parent.V1(64);
        Measurer measurer = parent.K1();

        for(int i = 0; i < childCount; ++i) {
            ConstraintWidget child = (ConstraintWidget)parent.L0.get(i);
            // Skips f_2 and a_2 widgets and those with l0() true. When V1(64) is set, it also
            // skips widgets whose e and f both exist with e.e.j and f.e.j both true.
            if (!(child instanceof f_2) && !(child instanceof androidx.constraintlayout.core.widgets.a_2) && !child.l0() && (!onlyEndsConstraints || (child.e == null || child.f == null || !child.e.e.j || !child.f.e.j))) {
                DimensionBehaviour horizontalBehavior = child.u(0);
                DimensionBehaviour verticalBehavior = child.u(1);
                boolean measure = true;
                // A child that is MATCH_CONSTRAINT on both axes is deferred unless w or x equals
                // 1. Example: w 0 and x 0 keep measure false here; collectMatchConstraints then
                // picks the child up, and measure handles it after the first pass.
                if (horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT && child.w != 1 && verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT && child.x != 1) {
                    measure = false;
                }

                // With V1(1) set, a non-h_2 child is also deferred in two cases: when one axis is
                // MATCH_CONSTRAINT with w or x of 0, the other axis is not, and i0() is false; or
                // when either axis is MATCH_CONSTRAINT and d0 is above zero.
                if (measure && parent.V1(1) && !(child instanceof h_2)) {
                    if (horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT && child.w == 0 && verticalBehavior != DimensionBehaviour.MATCH_CONSTRAINT && !child.i0()) {
                        measure = false;
                    }

                    if (verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT && child.x == 0 && horizontalBehavior != DimensionBehaviour.MATCH_CONSTRAINT && !child.i0()) {
                        measure = false;
                    }

                    if ((horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT || verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT) && child.d0 > 0.0F) {
                        measure = false;
                    }
                }

                if (measure) {
                    this.measureWidget(measurer, child, MeasureResult.PASS_NONE);
                }
            }
        }

        // Runs once after the loop, even if no child was measured.
        measurer.startMeasure();
    }

    private void runLayoutPass(androidx.constraintlayout.core.widgets.d_2 parent, String name, int count, int initialWidth, int initialHeight) {
        // I() and H() are saved, set to zero around the l1 and M0 calls, then restored, so the
        // parent ends with the given size and its original I() and H(). name is never read; count
        // goes to Z1 before t1 runs on container.
        int currentMinWidth = parent.I();
        int currentMinHeight = parent.H();
        parent.b1(0);
        parent.a1(0);
        parent.l1(initialWidth);
        parent.M0(initialHeight);
        parent.b1(currentMinWidth);
        parent.a1(currentMinHeight);
        this.container.Z1(count);
        this.container.t1();
    }

    // Modes and sizes follow View.MeasureSpec; 1073741824 is EXACTLY.
    public long measure(androidx.constraintlayout.core.widgets.d_2 parent, int optimizationLevel, int paddingX, int paddingY, int widthMode, int widthSize, int heightMode, int heightSize, int lastMeasureWidth, int lastMeasureHeight) {
        Measurer measurer = parent.K1();
        int childCount = parent.L0.size();
        int minWidth = parent.W();
        int minHeight = parent.x();
        // Bit 128 opens the direct path and also waives the EXACTLY requirement in allSolved; bit
        // 64 alone only opens the direct-path check. Example: level 64 with one i0() child makes
        // firstPassDone false.
        boolean optimize = g_2.b(optimizationLevel, 128);
        boolean simpleLayout = optimize || g_2.b(optimizationLevel, 64);
        boolean firstPassDone;
        if (simpleLayout) {
            firstPassDone = true;

            for(int i = 0; i < childCount; ++i) {
                ConstraintWidget child = (ConstraintWidget)parent.L0.get(i);
                boolean matchWidth = child.A() == DimensionBehaviour.MATCH_CONSTRAINT;
                boolean matchHeight = child.T() == DimensionBehaviour.MATCH_CONSTRAINT;
                boolean ratio = matchWidth && matchHeight && child.v() > 0.0F;
                // The ratio clauses are already covered by the plain i0() and k0() tests, so any
                // child with either true, or any h_2, closes the direct path.
                if (child.i0() && ratio || child.k0() && ratio || child instanceof h_2 || child.i0() || child.k0()) {
                    firstPassDone = false;
                    break;
                }
            }
        } else {
            firstPassDone = false;
        }

        if (firstPassDone) {
            boolean flag = androidx.constraintlayout.core.d_2.s;
        }

        boolean allSolved = firstPassDone & (widthMode == 1073741824 && heightMode == 1073741824 || optimize);
        boolean solved;
        int solvedCount;
        if (allSolved) {
            // Each size is capped by widthSize or heightSize. An EXACTLY axis whose W() or x()
            // differs is resized, and O1() is called.
            int width = Math.min(parent.G(), widthSize);
            int height = Math.min(parent.F(), heightSize);
            if (widthMode == 1073741824 && parent.W() != width) {
                parent.l1(width);
                parent.O1();
            }

            if (heightMode == 1073741824 && parent.x() != height) {
                parent.M0(height);
                parent.O1();
            }

            // solvedCount counts the axes resolved: 2 when G1 handles both EXACTLY axes, otherwise
            // one for each EXACTLY axis checked with I1 after H1. Example: width EXACTLY and
            // height not gives 1, so the fallback below still runs even when solved is true.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                solved = parent.G1(optimize);
                solvedCount = 2;
            } else {
                solved = parent.H1(optimize);
                if (widthMode == 1073741824) {
                    solved &= parent.I1(optimize, 0);
                    solvedCount = 1;
                } else {
                    solvedCount = 0;
                }

                if (heightMode == 1073741824) {
                    solved = parent.I1(optimize, 1) & solved;
                    solvedCount++;
                }
            }

            if (solved) {
                parent.q1(widthMode == 1073741824, heightMode == 1073741824);
            }
        } else {
            solved = false;
            solvedCount = 0;
        }

        // Fall back to measuring and solving unless both dimensions were resolved directly
        if (!solved || solvedCount != 2) {
            // The value from L1() is written back through Y1 after every pass has finished.
            int previousOptimization = parent.L1();
            if (childCount > 0) {
                this.measureChildren(parent);
            }

            this.collectMatchConstraints(parent);
            int count = this.matchConstraintWidgets.size();
            if (childCount > 0) {
                // minWidth and minHeight hold W() and x() as read on entry, before the direct path
                // could resize the parent, so every pass starts from those sizes.
                this.runLayoutPass(parent, "First pass", 0, minWidth, minHeight);
            }

            if (count > 0) {
                boolean containerWrapWidth = parent.A() == DimensionBehaviour.WRAP_CONTENT;
                boolean containerWrapHeight = parent.T() == DimensionBehaviour.WRAP_CONTENT;
                // Starts at the larger of the parent size and container's I() or H(). It grows
                // when a wrap-content parent has a widget whose M() or r() exceeds it. Example:
                // 300 with M() 320 and a RIGHT anchor f() of 8 becomes 328.
                int maxWidth = Math.max(parent.W(), this.container.I());
                int maxHeight = Math.max(parent.x(), this.container.H());
                boolean solvedLinearSystem = false;

                for(int i = 0; i < count; ++i) {
                    ConstraintWidget widget = (ConstraintWidget)this.matchConstraintWidgets.get(i);
                    // h_2 widgets are measured first with PASS_ONE. Any size change or a true G1()
                    // sets solvedLinearSystem, which carries into pass 0 below and forces a layout
                    // pass even if nothing else changes there.
                    if (widget instanceof h_2) {
                        int preWidth = widget.W();
                        int preHeight = widget.x();
                        // measureWidget has already written the new size, so comparing against the
                        // values read before it detects a change; the l1 and M0 calls that follow
                        // rewrite the same values.
                        boolean changed = this.measureWidget(measurer, widget, MeasureResult.PASS_ONE) | solvedLinearSystem;
                        int measuredWidth = widget.W();
                        int measuredHeight = widget.x();
                        if (measuredWidth != preWidth) {
                            widget.l1(measuredWidth);
                            if (containerWrapWidth && widget.M() > maxWidth) {
                                maxWidth = Math.max(maxWidth, widget.M() + widget.o(ConstraintAnchor.Type.RIGHT).f());
                            }

                            changed = true;
                        }

                        if (measuredHeight != preHeight) {
                            widget.M0(measuredHeight);
                            if (containerWrapHeight && widget.r() > maxHeight) {
                                maxHeight = Math.max(maxHeight, widget.r() + widget.o(ConstraintAnchor.Type.BOTTOM).f());
                            }

                            changed = true;
                        }

                        solvedLinearSystem = changed | ((h_2)widget).G1();
                    }
                }

                // At most two extra passes while measured sizes keep changing
                int pass = 0;
                while (pass < 2) {
                    for(int i = 0; i < count; ++i) {
                        ConstraintWidget widget = (ConstraintWidget)this.matchConstraintWidgets.get(i);
                        // The helper and h_2 clauses together exclude every HelperWidget and every
                        // h_2. Also skipped are f_2, widgets whose V() is 8, and, when allSolved
                        // holds, widgets whose e.e.j and f.e.j are both true.
                        if ((!(widget instanceof widgets.HelperWidget) || widget instanceof h_2) && !(widget instanceof f_2) && widget.V() != 8 && (!allSolved || !widget.e.e.j || !widget.f.e.j) && !(widget instanceof h_2)) {
                            int preWidth = widget.W();
                            int preHeight = widget.x();
                            int baseline = widget.p();
                            int passMode = MeasureResult.PASS_ONE;
                            if (pass == 1) {
                                passMode = MeasureResult.PASS_TWO;
                            }

                            solvedLinearSystem = this.measureWidget(measurer, widget, passMode) | solvedLinearSystem;
                            int measuredWidth = widget.W();
                            int measuredHeight = widget.x();
                            if (measuredWidth != preWidth) {
                                widget.l1(measuredWidth);
                                if (containerWrapWidth && widget.M() > maxWidth) {
                                    maxWidth = Math.max(maxWidth, widget.M() + widget.o(ConstraintAnchor.Type.RIGHT).f());
                                }

                                solvedLinearSystem = true;
                            }

                            if (measuredHeight != preHeight) {
                                widget.M0(measuredHeight);
                                if (containerWrapHeight && widget.r() > maxHeight) {
                                    maxHeight = Math.max(maxHeight, widget.r() + widget.o(ConstraintAnchor.Type.BOTTOM).f());
                                }

                                solvedLinearSystem = true;
                            }

                            // When Z() is true, a change in p() counts as a change just as a size
                            // change does.
                            if (widget.Z() && baseline != widget.p()) {
                                solvedLinearSystem = true;
                            }
                        }
                    }

                    // A pass with no change ends the loop. Otherwise a layout pass runs with count
                    // 1 or 2 and the flag is cleared. Example: changes in both passes run layout
                    // passes 1 and 2, with no third measurement.
                    if (!solvedLinearSystem) {
                        break;
                    }

                    pass++;
                    this.runLayoutPass(parent, "intermediate pass", pass, minWidth, minHeight);
                    solvedLinearSystem = false;
                }
            }

            parent.Y1(previousOptimization);
        }

        return 0L;
    }

    public void collectMatchConstraints(androidx.constraintlayout.core.widgets.d_2 parent) {
        // Cleared first so widgets from an earlier call do not remain; O1() on the parent runs
        // after the list is rebuilt.
        this.matchConstraintWidgets.clear();
        int widgetCount = parent.L0.size();

        for(int i = 0; i < widgetCount; ++i) {
            ConstraintWidget widget = (ConstraintWidget)parent.L0.get(i);
            if (widget.A() == DimensionBehaviour.MATCH_CONSTRAINT || widget.T() == DimensionBehaviour.MATCH_CONSTRAINT) {
                this.matchConstraintWidgets.add(widget);
            }
        }

        parent.O1();
    }

    /**
     * measure receives the shared MeasureResult; measureWidget then copies back resultWidth,
     * resultHeight, hasBaseline and resultBaseline and returns measured.
     */
    public interface Measurer {
         void startMeasure();

         void measure(ConstraintWidget widget, MeasureResult result);
    }

    public static class MeasureResult {
        /**
         * Assigned 0, 1 and 2 in the static block below; they are not final.
         */
        public static int PASS_NONE;
        public static int PASS_ONE;
        public static int PASS_TWO;

        public DimensionBehaviour horizontalBehaviour;
        public DimensionBehaviour verticalBehaviour;
        public int width;
        public int height;
        public int resultWidth;
        public int resultHeight;
        public int resultBaseline;
        public boolean hasBaseline;
        public boolean measured;
        public int passMode;

        static {
            MeasureResult.PASS_NONE = 0;
            MeasureResult.PASS_ONE = 1;
            MeasureResult.PASS_TWO = 2;
        }
    }
}
