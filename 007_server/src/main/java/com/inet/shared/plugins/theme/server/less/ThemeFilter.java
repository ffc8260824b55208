/*
 * Finds CSS filter settings that turn black into a given color and writes them as text through the
 * engine. The single parameter is evaluated to a color value, a FilterSolver builds its target
 * from it, and solve runs a coarse random search followed by a refining one. Each candidate is a
 * vector of six numbers: invert, sepia, saturate, hue-rotate as a percent of a full turn,
 * brightness and contrast. loss replays each candidate on a shared scratch ColorState that starts
 * at black and compares the result with the target. The best vector becomes a filter string,
 * followed by a CSS comment that rates its loss.
 */
package com.inet.shared.plugins.theme.server.less;

import com.inet.lib.less.e;
import com.inet.lib.less.k;
import com.inet.lib.less.m;
import com.inet.lib.less.q;
import com.inet.lib.less.z;

import java.util.List;

import javax.annotation.SuppressFBWarnings;

/**
 * {@link k} filter function that returns a css "filter" valid for the
 * actual color.
 *
 */
public class ThemeFilter implements k {

    /**
     * Mutable RGB triple on a 0 to 255 scale that the filter steps change in place; every filter
     * step clamps its results, so the channels stay in range after each call.
     */
    private class ColorState {
        private double red; // between 0 and 255
        private double green; // between 0 and 255
        private double blue; // between 0 and 255

        private ColorState(double start) {
            red = com.inet.lib.less.a.e(start);
            green = com.inet.lib.less.a.f(start);
            blue = com.inet.lib.less.a.g(start);
        }

        /**
         * Converts degrees to radians and applies a 3x3 matrix built from the weights .213, .715
         * and .072 plus cosine and sine terms. At 0 degrees c = 1 and s = 0, so the diagonal
         * becomes .213 + .787 = 1 and the other entries cancel to 0, which is the identity.
         */
        private void hueRotate(double amount) {
            amount = amount / 180.0 * Math.PI;
            double c = Math.cos(amount);
            double s = Math.sin(amount);

            double[] matrix = new double[] {//
                    .213 + c * .787 - s * .213, .715 - c * .715 - s * .715, .072 - c * .072 + s * .928, //
                    .213 - c * .213 + s * .143, .715 + c * .285 + s * .140, .072 - c * .072 - s * .283, //
                    .213 - c * .213 - s * .787, .715 - c * .715 + s * .715, .072 + c * .928 + s * .072 //
            };
            applyMatrix(matrix);
        }

        /**
         * Amount 1 gives the full sepia matrix. Amount 0 gives the identity, because each (1 -
         * amount) term brings the diagonal back to 1 and cancels the off-diagonal entries.
         */
        private void sepia(double amount) {
            final double[] matrix = new double[] {//
                    .393 + .607 * (1 - amount), .769 - .769 * (1 - amount), .189 - .189 * (1 - amount), //
                    .349 - .349 * (1 - amount), .686 + .314 * (1 - amount), .168 - .168 * (1 - amount), //
                    .272 - .272 * (1 - amount), .534 - .534 * (1 - amount), .131 + .869 * (1 - amount) //
            };
            applyMatrix(matrix);
        }

        /**
         * Amount 1 is the identity (.213 + .787 = 1 on the diagonal, 0 elsewhere). Amount 0 makes
         * every row the same weights, which gives gray. Amounts above 1 make the off-diagonal
         * entries negative.
         */
        private void saturate(double amount) {
            double[] matrix = new double[] {//
                    .213 + .787 * amount, .715 - .715 * amount, .072 - .072 * amount, //
                    .213 - .213 * amount, .715 + .285 * amount, .072 - .072 * amount, //
                    .213 - .213 * amount, .715 - .715 * amount, .072 + .928 * amount //
            };
            applyMatrix(matrix);
        }

        /**
         * Multiplies the row-major 3x3 matrix with the current channels. All three new values are
         * computed before any field is written, because each row must read the old red, green and
         * blue.
         */
        private void applyMatrix(double[] m) {
            if (m.length != 9) {
                // the matrix must have 9 values (3 for each color-channel: 3 x 3)
                throw new z("Color-Multiplication-Matrix has to contain exactly 9 values");
            }
            double newRed = clamp(red * m[0] + green * m[1] + blue * m[2]);
            double newGreen = clamp(red * m[3] + green * m[4] + blue * m[5]);
            double newBlue = clamp(red * m[6] + green * m[7] + blue * m[8]);
            red = newRed;
            green = newGreen;
            blue = newBlue;
        }

        private double clamp(double value) {
            return Math.max(Math.min(255.0, value), 0.0);
        }

        private void brightness(double amount) {
            linearTransform(amount, 0.0);
        }

        /**
         * Pivots around mid-gray. For amount 2 the intercept is -0.5, so 128 becomes 2 * 128 -
         * 127.5 = 128.5, while 0 clamps to 0.
         */
        private void contrast(double amount) {
            linearTransform(amount, -(0.5 * amount) + 0.5);
        }

        private void linearTransform(double slope, double intercept) {
            red = clamp(red * slope + intercept * 255);
            green = clamp(green * slope + intercept * 255);
            blue = clamp(blue * slope + intercept * 255);
        }

        /**
         * Blends each channel toward its inverse: value 0 leaves it unchanged, 1 gives 255 minus
         * it, and 0.5 gives 127.5 for any input. Starting from black with value 0.3, each channel
         * becomes 0.3 * 255 = 76.5.
         */
        private void invert(double value) {
            red = clamp((value + red / 255.0 * (1 - 2 * value)) * 255);
            green = clamp((value + green / 255.0 * (1 - 2 * value)) * 255);
            blue = clamp((value + blue / 255.0 * (1 - 2 * value)) * 255);
        }

        private void setRgb(double red, double green, double blue) {
            this.red = clamp(red);
            this.green = clamp(green);
            this.blue = clamp(blue);
        }

        /**
         * Rounds each channel to an int before passing the three to the library call and returns
         * its double result.
         */
        private double toColor() {
            return com.inet.lib.less.a.a((int)Math.round(red), (int)Math.round(green), (int)Math.round(blue));
        }
    }

    /**
     * Holds the target channels and a second, library-derived form of the target; loss compares
     * candidates against both. One scratch ColorState is reused by every loss call, so loss calls
     * must not overlap.
     */
    private class FilterSolver {

        private ColorState target;
        private q targetFilter;
        private ColorState scratch;

        private FilterSolver(double target) {
            this.target = new ColorState(target);
            this.targetFilter = com.inet.lib.less.a.a(target);
            this.scratch = new ColorState(0.0);
        }

        private SolverResult solve() {
            return refine(firstPass());
        }

        /**
         * Runs up to three wide searches of 1000 iterations each and stops early once one reaches
         * a loss of 25 or less. It keeps the lowest result. The start vector is created anew for
         * each run because spsa changes it in place.
         */
        private SolverResult firstPass() {
            double A = 5;
            double c = 15;
            double[] a = new double[] {60, 180, 18000, 600, 1.2, 1.2};
            double bestLoss = 25;
            SolverResult best = new SolverResult();
            for (int k = 0; best.loss > bestLoss && k < 3; ++k) {
                SolverResult result = spsa(A, a, c, new double[] {50, 20, 3750, 50, 100, 100}, 1000);
                if (result.loss < best.loss) {
                    best = result;
                }
            }
            return best;
        }

        /**
         * Uses the earlier loss as the decay offset A and scales the step sizes by it, so a poor
         * first result gets larger steps. For example, loss 9 gives A1 = 10 and step sizes 2.5,
         * 2.5, 10, 2.5, 2 and 2. The search continues from the earlier params for 500 iterations
         * with a smaller perturbation c = 2.
         */
        private SolverResult refine(SolverResult previousBest) {
            double A = previousBest.loss;
            double c = 2;
            double A1 = A + 1;
            double[] a = new double[] {0.25 * A1, 0.25 * A1, A1, 0.25 * A1, 0.2 * A1, 0.2 * A1};
            return spsa(A, a, c, previousBest.params, 500);
        }

        /**
         * Each iteration perturbs all six params at once by plus or minus ck with random signs and
         * estimates the gradient from the two resulting losses. It then moves each param against
         * its estimate by ak. ck = c / (k+1)^(1/6) and ak = a[i] / (A+k+1) both shrink as k grows;
         * with c = 15, ck is 15 at k = 0. params is changed in place, and the result holds a copy
         * of the best vector seen, not the last one.
         */
        @SuppressFBWarnings(value = "PREDICTABLE_RANDOM", justification = "Used for generating colors.")
        private SolverResult spsa(double A, double[] a, double c, double[] params, int iters) {
            // Constants for decaying the step size and pertrubation amount.
            double a1 = 1.0;
            double c1 = 1.0 / 6.0;

            double[] beta = new double[] {};
            double best = Integer.MAX_VALUE;

            double[] deltas = new double[6];
            double[] high = new double[6];
            double[] low = new double[6];
            for (int k = 0; k < iters; ++k) {
                double ck = c / Math.pow(k + 1, c1);
                for (int i = 0; i < deltas.length; ++i) {
                    deltas[i] = (Math.random() > 0.5) ? 1 : -1;
                    high[i] = params[i] + ck * deltas[i];
                    low[i] = params[i] - ck * deltas[i];
                }

                // The same random signs drive both the perturbation and the gradient estimate g =
                // lossDiff / (2ck) * delta.
                double lossDiff = loss(high) - loss(low);
                for (int i = 0; i < params.length; ++i) {
                    double g = lossDiff / (2.0 * ck) * deltas[i];
                    double ak = a[i] / Math.pow(A + k + 1.0, a1);
                    params[i] = clampParam(params[i] - ak * g, i);
                }
                double newLoss = loss(params);
                if (newLoss < best) {
                    beta = params.clone();
                    best = newLoss;
                }
            }
            SolverResult result = new SolverResult();
            result.loss = best;
            result.params = beta;
            return result;
        }

        /**
         * Index 3 (hue) wraps around instead of clamping, because hue rotation repeats after a
         * full turn. With limit 100, 130 becomes 30 and -20 becomes 80. The other indices clamp to
         * 0..100, except saturate (index 2) with an upper bound of 7500 and brightness and
         * contrast (4 and 5) with 200.
         */
        private double clampParam(double p, int index) {
            int m = 100;
            if (index == 2) {
                m = 7500;
            } else if (index == 4 || index == 5) {
                m = 200;
            }

            if (index == 3) {
                if (p > m) {
                    p %= m;
                } else if (p < 0) {
                    p = m + p % m;
                }
            } else if (p < 0) {
                p = 0;
            } else if (p > m) {
                p = m;
            }
            return p;
        }

        /**
         * Rebuilds the candidate from black in the fixed order invert, sepia, saturate,
         * hue-rotate, brightness, contrast, the same order toCss writes. Params are percentages,
         * so they are divided by 100; hue is a percent of a turn, so times 3.6 gives degrees. The
         * loss adds the absolute channel differences to the differences of the V, W and X fields
         * of both colors' library-derived forms.
         */
        private double loss(double[] vec) {
            // add vec filters to temp ColorState and return current color
            ColorState cc = scratch;
            cc.setRgb(0, 0, 0);
            cc.invert(vec[0] / 100);
            cc.sepia(vec[1] / 100);
            cc.saturate(vec[2] / 100);
            cc.hueRotate(vec[3] * 3.6);
            cc.brightness(vec[4] / 100);
            cc.contrast(vec[5] / 100);

            q colorCC = com.inet.lib.less.a.a(cc.toColor());
            return Math.abs(cc.red - target.red) + //
                    Math.abs(cc.green - target.green) + //
                    Math.abs(cc.blue - target.blue) + //
                    Math.abs(colorCC.V - targetFilter.V) + //
                    Math.abs(colorCC.W - targetFilter.W) + //
                    Math.abs(colorCC.X - targetFilter.X);
        }
    }

    /**
     * Loss starts at Integer.MAX_VALUE with empty params, so a computed loss below that replaces
     * it when compared.
     */
    private class SolverResult {
        private double loss;
        private double[] params;

        private SolverResult() {
            loss = Integer.MAX_VALUE;
            params = new double[] {};
        }

        private long percent(int index) {
            return scaled(index, 1);
        }

        private long scaled(int index, double scale) {
            return Math.round(params[index] * scale);
        }

        /**
         * Writes the params in the same order loss applies them. Index 3 is scaled by 3.6, so 50
         * becomes 180deg; the others are rounded percentages.
         */
        private String toCss() {
            return //
            "invert(" + percent(0) + "%) " + //
                    "sepia(" + percent(1) + "%) " + //
                    "saturate(" + percent(2) + "%) " + //
                    "hue-rotate(" + scaled(3, 3.6) + "deg) " + //
                    "brightness(" + percent(4) + "%) " + //
                    "contrast(" + percent(5) + "%)";
        }

        /**
         * Picks a remark by loss using the thresholds 1, 5 and 15.
         */
        private String describe() {
            if (loss < 1) {
                return "This is a perfect result.";
            } else if (loss < 5) {
                return "The is close enough.";
            } else if (loss < 15) {
                return "The color is somewhat off. Consider running it again.";
            }
            return "The color is extremely off. Run it again!";
        }

    }

    /**
     * Requires exactly one parameter, which is evaluated with the engine to a color value and then
     * solved. The filter text and then the rating comment are passed to engine.e in that order.
     */
    @Override
    public void a(e engine, List<m> parameters) throws Exception {
        if (parameters.size() != 1) {
            throw new z("Exactly one paramter is required.");
        }
        double colorValue = com.inet.lib.less.a.a(parameters.get(0), engine);
        FilterSolver solver = new FilterSolver(colorValue);
        SolverResult result = solver.solve();
        // add css filter as css property
        engine.e(result.toCss());
        // add postfix
        engine.e(" /* " + result.describe() + " */");
    }

}
