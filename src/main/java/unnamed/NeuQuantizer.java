/*
 * Reduces RGB pixel bytes to a 256-entry palette with a network of 256 neurons. process runs
 * learn, unbiasNetwork, buildNetworkIndex and getColorMap in that order. Learning pulls neurons
 * toward sampled pixels on a 16× scale, unbiasNetwork scales back and numbers each neuron,
 * buildNetworkIndex sorts by green and builds netIndex, and getColorMap writes colours in
 * neuron-number order. findNearestIndex depends on the sort and netIndex, so it must run after
 * buildNetworkIndex; freq and bias carry state between contest calls.
 */
package unnamed;

/**
 * Neural-net colour quantizer that builds a 256-colour palette from RGB pixel bytes.
 */
class NeuQuantizer {
    protected int alphaDecay;
    protected int[] netIndex = new int[256];
    protected int[] bias = new int[256];
    protected int[] freq = new int[256];
    protected int[] radPower = new int[32]; // radPower for precomputation
    protected byte[] pixels; // the input image itself
    protected int byteCount;
    protected int samplingFactor; // sampling factor
    protected int[][] network; // the network itself - [256][4]

    public NeuQuantizer(byte[] pixels, int length, int sample) {
        this.pixels = pixels;
        this.byteCount = length;
        this.samplingFactor = sample;
        network = new int[256][];
        for (int i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] p = network[i];
            // Neurons start on the grey diagonal at 16 times their index, so neuron 255 holds 4080
            // per channel, matching the pixel<<4 scale used in learn.
            p[0] = p[1] = p[2] = (i << 12) / 256;
            freq[i] = 256;
            bias[i] = 0;
        }
    }

    public byte[] getColorMap() {
        byte[] map = new byte[3 * 256];
        int[] index = new int[256];
        // network[i][3] holds the neuron number, so index maps that number back to its sorted row;
        // the map stays in neuron-number order, three bytes each, 768 in all.
        for (int i = 0; i < 256; i++)
            index[network[i][3]] = i;
        int k = 0;
        for (int i = 0; i < 256; i++) {
            int j = index[i];
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }
        return map;
    }

    public void buildNetworkIndex() {
        int previousCol = 0;
        int startPos = 0;
        // Selection sort on green; each pass swaps all four fields of the smallest-green row into
        // position i.
        for (int i = 0; i < 256; i++) {
            int[] p = network[i];
            int smallPos = i;
            int smallVal = p[1];
            for (int j = i + 1; j < 256; j++) {
                int[] q = network[j];
                if (q[1] < smallVal) {
                    smallPos = j;
                    smallVal = q[1];
                }
            }
            int[] q = network[smallPos];
            if (i != smallPos) {
                int temp;
                temp = q[0];
                q[0] = p[0];
                p[0] = temp;
                temp = q[1];
                q[1] = p[1];
                p[1] = temp;
                temp = q[2];
                q[2] = p[2];
                p[2] = temp;
                temp = q[3];
                q[3] = p[3];
                p[3] = temp;
            }
            // When green changes, the previous green value points to the midpoint of its run, and
            // skipped green values point to the first row of the new value.
            if (smallVal != previousCol) {
                netIndex[previousCol] = (startPos + i) >> 1;
                for (int j = previousCol + 1; j < smallVal; j++)
                    netIndex[j] = i;
                previousCol = smallVal;
                startPos = i;
            }
        }
        // The last run is closed after the loop; greens above the largest one present point to row
        // 255.
        netIndex[previousCol] = (startPos + 255) >> 1;
        for (int j = previousCol + 1; j < 256; j++)
            netIndex[j] = 255;
    }

    public void learn() {
        // Inputs under 1509 bytes are sampled in full; alphaDecay grows with the sampling factor,
        // so 10 gives 30 + 3 = 33.
        if (byteCount < 1509)
            samplingFactor = 1;
        alphaDecay = 30 + ((samplingFactor - 1) / 3);
        byte[] p = pixels;
        int lengthCount = byteCount;
        int samplePixels = byteCount / (3 * samplingFactor);
        // About 100 decay steps occur in a run, since delta is a hundredth of the sampled pixel
        // count, raised to 1 if that is 0.
        int delta = samplePixels / 100;
        int alpha = 1024;
        int radius = 2048;

        // A radius of 2048 gives rad 32, the size of radPower; at i = 0 the weight is 1024 × 256 =
        // 262144, the divisor in alterNeighbours.
        int rad = radius >> 6;
        if (rad <= 1)
            rad = 0;
        for (int i = 0; i < rad; i++)
            radPower[i] = alpha * (((rad * rad - i * i) * 256) / (rad * rad));

        int step;
        // The stride is three bytes times the first of 499, 491 or 487 that does not divide
        // byteCount, else 503.
        if (byteCount < 1509) {
            step = 3;
        } else if ((byteCount % 499) != 0) {
            step = 3 * 499;
        } else {
            if ((byteCount % 491) != 0) {
                step = 3 * 491;
            } else {
                if ((byteCount % 487) != 0)
                    step = 3 * 487;
                else
                    step = 3 * 503;
            }
        }

        int i = 0;
        int pix = 0;
        while (i < samplePixels) {
            // Bytes are read as b, g, r and scaled by 16 to match the neuron values.
            int b = (p[pix + 0] & 0xff) << 4;
            int g = (p[pix + 1] & 0xff) << 4;
            int r = (p[pix + 2] & 0xff) << 4;
            int j = contest(b, g, r);
            alterSingle(alpha, j, b, g, r);
            if (rad != 0)
                alterNeighbours(rad, j, b, g, r); // alter neighbours

            pix += step;
            if (pix >= lengthCount) pix -= byteCount;
            i++;
            if (delta == 0) delta = 1;
            // Each step shrinks alpha by 1/alphaDecay and radius by 1/30; from 2048 the radius
            // becomes 1980, so rad drops from 32 to 30.
            if (i % delta == 0) {
                alpha -= alpha / alphaDecay;
                radius -= radius / 30;
                rad = radius >> 6;
                if (rad <= 1) rad = 0;
                for (j = 0; j < rad; j++)
                    radPower[j] = alpha * (((rad * rad - j * j) * 256) / (rad * rad));
            }
        }
    }

    public int findNearestIndex(int b, int g, int r) {
        int bestD = 1000; // biggest possible dist is 256*3
        int best = -1;
        int i = netIndex[g]; // index on g
        int j = i - 1; // start at netIndex[g] and work outwards
        // Searches outward both ways from netIndex[g]. Because rows are sorted by green, a
        // direction stops once the green gap alone reaches the best distance, as later rows that
        // way cannot be closer.
        while ((i < 256) || (j >= 0)) {
            if (i < 256) {
                int[] p = network[i];
                int dist = p[1] - g; // inx key
                if (dist >= bestD) {
                    i = 256; // stop iter
                } else {
                    i++;
                    if (dist < 0)
                        dist = -dist;
                    int a = p[0] - b;
                    if (a < 0)
                        a = -a;
                    dist += a;
                    if (dist < bestD) {
                        a = p[2] - r;
                        if (a < 0)
                            a = -a;
                        dist += a;
                        if (dist < bestD) {
                            bestD = dist;
                            // Returns the neuron number from field 3, which is its palette
                            // position in getColorMap; -1 means no row came within 1000.
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = network[j];
                int dist = g - p[1]; // inx key - reverse dif
                if (dist >= bestD) {
                    j = -1; // stop iter
                } else {
                    j--;
                    if (dist < 0)
                        dist = -dist;
                    int a = p[0] - b;
                    if (a < 0)
                        a = -a;
                    dist += a;
                    if (dist < bestD) {
                        a = p[2] - r;
                        if (a < 0)
                            a = -a;
                        dist += a;
                        if (dist < bestD) {
                            bestD = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return (best);
    }

    public byte[] process() {
        learn();
        unbiasNetwork();
        buildNetworkIndex();
        return getColorMap();
    }

    public void unbiasNetwork() {
        for (int i = 0; i < 256; i++) {
            // Shifts back from the 16× learning scale and records each neuron's number before
            // buildNetworkIndex reorders the rows.
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i;
        }
    }

    protected void alterNeighbours(int rad, int i, int b, int g, int r) {
        // Neighbours up to rad - 1 rows away on each side are moved, clipped to rows 0 to 255,
        // with weight radPower[m] / 262144 falling as m grows.
        int lo = i - rad;
        if (lo < -1) lo = -1;
        int hi = i + rad;
        if (hi > 256) hi = 256;
        int j = i + 1;
        int k = i - 1;
        int m = 1;
        while ((j < hi) || (k > lo)) {
            int a = radPower[m++];
            if (j < hi) {
                int[] p = network[j++];
                try {
                    p[0] -= (a * (p[0] - b)) / 262144;
                    p[1] -= (a * (p[1] - g)) / 262144;
                    p[2] -= (a * (p[2] - r)) / 262144;
                } catch (Exception ex) {
                }
            }
            if (k > lo) { // probe before
                int[] p = network[k--];
                try {
                    p[0] -= (a * (p[0] - b)) / 262144;
                    p[1] -= (a * (p[1] - g)) / 262144;
                    p[2] -= (a * (p[2] - r)) / 262144;
                } catch (Exception ex) {
                }
            }
        }
    }

    protected void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] n = network[i]; // alter hit neuron
        // Moves the winner by alpha/1024 of its gap to the pixel: with alpha 512, a channel at 160
        // and a pixel at 320 becomes 160 + 80 = 240.
        n[0] -= (alpha * (n[0] - b)) / 1024;
        n[1] -= (alpha * (n[1] - g)) / 1024;
        n[2] -= (alpha * (n[2] - r)) / 1024;
    }

    protected int contest(int b, int g, int r) {
        // Starts at Integer.MAX_VALUE. The neuron returned is the closest after subtracting bias,
        // while freq and bias reward the plainly closest one.
        int bestD = ~(1 << 31); // ask for biggest int
        int bestBiasD = bestD;
        int bestPos = -1;
        int bestBiasPos = bestPos;
        for (int i = 0; i < 256; i++) {
            int[] n = network[i];
            int dist = n[0] - b;
            if (dist < 0)
                dist = -dist;
            int a = n[1] - g;
            if (a < 0)
                a = -a;
            dist += a;
            a = n[2] - r;
            if (a < 0)
                a = -a;
            dist += a;
            if (dist < bestD) {
                bestD = dist;
                bestPos = i;
            }
            int biasDist = dist - ((bias[i]) >> 12);
            if (biasDist < bestBiasD) {
                bestBiasD = biasDist;
                bestBiasPos = i;
            }
            // Each neuron's freq decays by freq>>10, and that amount moves into bias. At the
            // starting freq of 256 this is 0, so nothing moves until wins lift freq to 1024.
            int betaFreq = freq[i] >> 10;
            freq[i] -= betaFreq;
            bias[i] += betaFreq << 10;
        }
        // The plain winner gains 64 freq and loses 65536 bias, which after >>12 counts as 16 extra
        // distance in later contests.
        freq[bestPos] += 64;
        bias[bestPos] -= 65536;
        return (bestBiasPos);
    }
}
