/*
 * Scores a twelve-value reading against fixed threshold tables chosen by gender, body area and
 * direction, and returns twelve scores, each 0, 2, 4, 6, 8 or 10. Callers enter through
 * getMaleDetectForm or getFemaleDetectForm, which pass a gender flag to getDetectAreaPoint. Its
 * nested switch picks one per-table method, and that method calls getBodyCompareTablePoint once
 * per value with the matching table row. Values k and k+6 are both scored against row k, so the
 * two halves of the input share one six-row table. The tables are only read here, so no call
 * leaves state behind and calls need no set order.
 */
package com.belnezo.spoz.protocol;

/**
 * All members are static, and each scoring call builds a new twelve-element result array, so
 * changing a returned array never touches the tables or an earlier result.
 */
public class GenderDetectForm {

    /**
     * Male thresholds for area 0, or any area the dispatcher does not list, with direction 0; read
     * by getDetectLeftHand1Point. Each of the six rows has eleven edges. Row 0 falls from 7354.5
     * in steps of 1300.35, so a value of 1000 lies between 2153.1 and 852.75 (band 5) and scores
     * 0. A value of 8000 is at or above 7354.5 and scores 10.
     */
    private static double[][] MaleLeftHand1 = { {7354.5,6054.15,4753.8,3453.45,2153.1,852.75,-447.6,-1747.95,-3048.3,-4348.65,-5649},
            {6196,4846.7,3497.4,2148.1,798.8,-550.5,-1899.8,-3249.1,-4598.4,-5947.7,-7297},
            {2798,2244.5,1691,1137.5,584,30.5,-523,-1076.5,-1630,-2183.5,-2737},
            {7961,7008.25,6055.5,5102.75,4150,3197.25,2244.5,1291.75,339,-613.75,-1566.5},
            {1455,920.85,386.7,-147.45,-681.6,-1215.75,-1749.9,-2284.05,-2818.2,-3352.35,-3886.5},
            {2536.5,1805.6,1074.7,343.8,-387.1,-1118,-1848.9,-2579.8,-3310.7,-4041.6,-4772.5}};

    /**
     * Male thresholds for area 0 or an unlisted area with direction 1; read by
     * getDetectLeftHand2Point. In row 0 the zero-scoring middle band is [353.75, 1314.7). A value
     * of 5000 is below 5158.5 and at least 4197.55, which is band 1, so it scores 8. In row 1
     * anything below -5510 scores 10.
     */
    private static double[][] MaleLeftHand2 = { {5158.5,4197.55,3236.6,2275.65,1314.7,353.75,-607.2,-1568.15,-2529.1,-3490.05,-4451},
            {3600,2689,1778,867,-44,-955,-1866,-2777,-3688,-4599,-5510},
            {2419.5,1932.95,1446.4,959.85,473.3,-13.25,-499.8,-986.35,-1472.9,-1959.45,-2446},
            {2786.5,2353,1919.5,1486,1052.5,619,185.5,-248,-681.5,-1115,-1548.5},
            {1967.5,1369.75,772,174.25,-423.5,-1021.25,-1619,-2216.75,-2814.5,-3412.25,-4010},
            {2105,1348.35,591.7,-164.95,-921.6,-1678.25,-2434.9,-3191.55,-3948.2,-4704.85,-5461.5}};

    /**
     * Male thresholds for area 0 or an unlisted area with any direction other than 0 or 1, such as
     * 2 or -1; read by getDetectLeftHand3Point. In row 0 a value of 300 is below 551.15 and at
     * least 271.2, band 4, so it scores 2. Row 5 holds only negative edges, from -1210 to -2964,
     * so any positive value scores 10 there.
     */
    private static double[][] MaleLeftHand3 = { {1391,1111.05,831.1,551.15,271.2,-8.75,-288.7,-568.65,-848.6,-1128.55,-1408.5},
            {2083.5,1738.2,1392.9,1047.6,702.3,357,11.7,-333.6,-678.9,-1024.2,-1369.5},
            {3396.5,2689.05,1981.6,1274.15,566.7,-140.75,-848.2,-1555.65,-2263.1,-2970.55,-3678},
            {2352,1892.55,1433.1,973.65,514.2,54.75,-404.7,-864.15,-1323.6,-1783.05,-2242.5},
            {1615,1334.6,1054.2,773.8,493.4,213,-67.4,-347.8,-628.2,-908.6,-1189},
            {-1210,-1385.4,-1560.8,-1736.2,-1911.6,-2087,-2262.4,-2437.8,-2613.2,-2788.6,-2964}};

    /**
     * Male thresholds for area 2 with direction 0; read by getDetectLeftFoot1Point. Row 0 runs
     * from 1275.5 to -3305.5 and its middle band is [-1015, -556.9). A reading of 500 therefore
     * lands in band 2, between 817.4 and 359.3, and scores 6 rather than 0.
     */
    private static double[][] MaleLeftFoot1 = { {1275.5,817.4,359.3,-98.8,-556.9,-1015,-1473.1,-1931.2,-2389.3,-2847.4,-3305.5},
            {2204.5,1783.85,1363.2,942.55,521.9,101.25,-319.4,-740.05,-1160.7,-1581.35,-2002},
            {1531,1138.8,746.6,354.4,-37.8,-430,-822.2,-1214.4,-1606.6,-1998.8,-2391},
            {1943,1609.2,1275.4,941.6,607.8,274,-59.8,-393.6,-727.4,-1061.2,-1395},
            {2804,2334.2,1864.4,1394.6,924.8,455,-14.8,-484.6,-954.4,-1424.2,-1894},
            {4493.5,3914,3334.5,2755,2175.5,1596,1016.5,437,-142.5,-722,-1301.5}};

    /**
     * Male thresholds for area 2 with direction 1; read by getDetectLeftFoot2Point. Row 2 spans
     * 4567 down to -4509, the widest row in this table. In row 0, -1500 is below -1396.55 and at
     * least -1848.5, band 10, so it scores 8. A value of -2000 is below the last edge and scores
     * 10 before the band search runs.
     */
    private static double[][] MaleLeftFoot2 = { {2671,2219.05,1767.1,1315.15,863.2,411.25,-40.7,-492.65,-944.6,-1396.55,-1848.5},
            {1946,1579.6,1213.2,846.8,480.4,114,-252.4,-618.8,-985.2,-1351.6,-1718},
            {4567,3659.4,2751.8,1844.2,936.6,29,-878.6,-1786.2,-2693.8,-3601.4,-4509},
            {1942.5,1513.35,1084.2,655.05,225.9,-203.25,-632.4,-1061.55,-1490.7,-1919.85,-2349},
            {1390.5,882.9,375.3,-132.3,-639.9,-1147.5,-1655.1,-2162.7,-2670.3,-3177.9,-3685.5},
            {2449,2122.15,1795.3,1468.45,1141.6,814.75,487.9,161.05,-165.8,-492.65,-819.5}};

    /**
     * Male thresholds for area 2 with any direction other than 0 or 1; read by
     * getDetectLeftFoot3Point. Row 3 is entirely negative, from -991 to -3171.5. In row 0 a value
     * equal to 2396.5 scores 10 because the top edge is inclusive. A value equal to 1981.75 falls
     * into band 1 and scores 8, because each band keeps its lower edge.
     */
    private static double[][] MaleLeftFoot3 = { {2396.5,1981.75,1567,1152.25,737.5,322.75,-92,-506.75,-921.5,-1336.25,-1751},
            {927.5,689.65,451.8,213.95,-23.9,-261.75,-499.6,-737.45,-975.3,-1213.15,-1451},
            {2932,2314.85,1697.7,1080.55,463.4,-153.75,-770.9,-1388.05,-2005.2,-2622.35,-3239.5},
            {-991,-1209.05,-1427.1,-1645.15,-1863.2,-2081.25,-2299.3,-2517.35,-2735.4,-2953.45,-3171.5},
            {2256.5,1721.4,1186.3,651.2,116.1,-419,-954.1,-1489.2,-2024.3,-2559.4,-3094.5},
            {557.5,388.05,218.6,49.15,-120.3,-289.75,-459.2,-628.65,-798.1,-967.55,-1137}};

    /**
     * Male thresholds for area 1 with direction 0; read by getDetectCore1Point. Row 0's middle
     * band is [48.75, 157.4). Row 3 runs from -1758.5 to -2121.5, so -1900 sits below -1867.4 and
     * at least -1903.7, band 4, and scores 2. A reading of 0 in that row scores 0 only because of
     * the early zero check.
     */
    private static double[][] MaleCore1 = { {592,483.35,374.7,266.05,157.4,48.75,-59.9,-168.55,-277.2,-385.85,-494.5},
            {144,101.9,59.8,17.7,-24.4,-66.5,-108.6,-150.7,-192.8,-234.9,-277},
            {556.5,453.1,349.7,246.3,142.9,39.5,-63.9,-167.3,-270.7,-374.1,-477.5},
            {-1758.5,-1794.8,-1831.1,-1867.4,-1903.7,-1940,-1976.3,-2012.6,-2048.9,-2085.2,-2121.5},
            {381,286.05,191.1,96.15,1.2,-93.75,-188.7,-283.65,-378.6,-473.55,-568.5},
            {-216.5,-246.4,-276.3,-306.2,-336.1,-366,-395.9,-425.8,-455.7,-485.6,-515.5}};

    /**
     * Male thresholds for area 1 with any direction other than 0; read by getDetectCore2Point. Row
     * 1 falls from 1108 in steps of 213. A value of 300 is below 469 and at least 256, band 4, so
     * it scores 2. Row 0's middle band is the narrow [21.25, 79.8).
     */
    private static double[][] MaleCore2 = { {314,255.45,196.9,138.35,79.8,21.25,-37.3,-95.85,-154.4,-212.95,-271.5},
            {1108,895,682,469,256,43,-170,-383,-596,-809,-1022},
            {132.5,104,75.5,47,18.5,-10,-38.5,-67,-95.5,-124,-152.5},
            {-1678,-1750.05,-1822.1,-1894.15,-1966.2,-2038.25,-2110.3,-2182.35,-2254.4,-2326.45,-2398.5},
            {109.5,68.85,28.2,-12.45,-53.1,-93.75,-134.4,-175.05,-215.7,-256.35,-297},
            {228.5,127.35,26.2,-74.95,-176.1,-277.25,-378.4,-479.55,-580.7,-681.85,-783}};

    /**
     * Male thresholds for area 3 with direction 0; read by getDetectRightHand1Point. Row 0's
     * middle band is [265.75, 918.4). A value of 3000 is below 3529 and at least 2876.35, band 1,
     * so it scores 8. Row 3 runs from 6446 to -1958.
     */
    private static double[][] MaleRightHand1 = { {3529,2876.35,2223.7,1571.05,918.4,265.75,-386.9,-1039.55,-1692.2,-2344.85,-2997.5},
            {3847,2938.1,2029.2,1120.3,211.4,-697.5,-1606.4,-2515.3,-3424.2,-4333.1,-5242},
            {2247.5,1760.15,1272.8,785.45,298.1,-189.25,-676.6,-1163.95,-1651.3,-2138.65,-2626},
            {6446,5605.6,4765.2,3924.8,3084.4,2244,1403.6,563.2,-277.2,-1117.6,-1958},
            {3675,3109.45,2543.9,1978.35,1412.8,847.25,281.7,-283.85,-849.4,-1414.95,-1980.5},
            {2345.5,1922.95,1500.4,1077.85,655.3,232.75,-189.8,-612.35,-1034.9,-1457.45,-1880}};

    /**
     * Male thresholds for area 3 with direction 1; read by getDetectRightHand2Point. Row 0's
     * middle band is [-76, 420.8), so 100 scores 0. A value of -600 is below -572.8 and at least
     * -1069.6, band 7, so it scores 2.
     */
    private static double[][] MaleRightHand2 = { {2408,1911.2,1414.4,917.6,420.8,-76,-572.8,-1069.6,-1566.4,-2063.2,-2560},
            {3546.5,2794,2041.5,1289,536.5,-216,-968.5,-1721,-2473.5,-3226,-3978.5},
            {3649.5,3031.85,2414.2,1796.55,1178.9,561.25,-56.4,-674.05,-1291.7,-1909.35,-2527},
            {4877.5,4191,3504.5,2818,2131.5,1445,758.5,72,-614.5,-1301,-1987.5},
            {2273,1865.45,1457.9,1050.35,642.8,235.25,-172.3,-579.85,-987.4,-1394.95,-1802.5},
            {2023.5,1592.05,1160.6,729.15,297.7,-133.75,-565.2,-996.65,-1428.1,-1859.55,-2291}};

    /**
     * Male thresholds for area 3 with any direction other than 0 or 1; read by
     * getDetectRightHand3Point. Row 5 starts at 47, so 47 itself scores 10. A reading of 0 would
     * fall in band 1 and score 8 by range, but the zero check returns 0 first.
     */
    private static double[][] MaleRightHand3 = { {1378,1065.3,752.6,439.9,127.2,-185.5,-498.2,-810.9,-1123.6,-1436.3,-1749},
            {1061.5,797.2,532.9,268.6,4.3,-260,-524.3,-788.6,-1052.9,-1317.2,-1581.5},
            {3264,2541.6,1819.2,1096.8,374.4,-348,-1070.4,-1792.8,-2515.2,-3237.6,-3960},
            {3465.5,3095.75,2726,2356.25,1986.5,1616.75,1247,877.25,507.5,137.75,-232},
            {2048.5,1606.4,1164.3,722.2,280.1,-162,-604.1,-1046.2,-1488.3,-1930.4,-2372.5},
            {47,-263.5,-574,-884.5,-1195,-1505.5,-1816,-2126.5,-2437,-2747.5,-3058}};

    /**
     * Male thresholds for area 4 with direction 0; read by getDetectRightFoot1Point. Row 5 falls
     * from 1481.5 to -6784 in steps of 826.55. A value of -2000 is below -1824.7 and at least
     * -2651.25, band 5, so it scores 0.
     */
    private static double[][] MaleRightFoot1 = { {2501,1965.95,1430.9,895.85,360.8,-174.25,-709.3,-1244.35,-1779.4,-2314.45,-2849.5},
            {1782.5,1285.35,788.2,291.05,-206.1,-703.25,-1200.4,-1697.55,-2194.7,-2691.85,-3189},
            {1974.5,1530.8,1087.1,643.4,199.7,-244,-687.7,-1131.4,-1575.1,-2018.8,-2462.5},
            {1489,1156,823,490,157,-176,-509,-842,-1175,-1508,-1841},
            {1748.5,1213.75,679,144.25,-390.5,-925.25,-1460,-1994.75,-2529.5,-3064.25,-3599},
            {1481.5,654.95,-171.6,-998.15,-1824.7,-2651.25,-3477.8,-4304.35,-5130.9,-5957.45,-6784}};

    /**
     * Male thresholds for area 4 with direction 1; read by getDetectRightFoot2Point. Row 2 spans
     * 4101 to -4517.5. In row 0 the middle band is [280.25, 693.6). A value of 2000 is below 2347
     * and at least 1933.65, band 1, so it scores 8.
     */
    private static double[][] MaleRightFoot2 = { {2347,1933.65,1520.3,1106.95,693.6,280.25,-133.1,-546.45,-959.8,-1373.15,-1786.5},
            {2615.5,2133.95,1652.4,1170.85,689.3,207.75,-273.8,-755.35,-1236.9,-1718.45,-2200},
            {4101,3239.15,2377.3,1515.45,653.6,-208.25,-1070.1,-1931.95,-2793.8,-3655.65,-4517.5},
            {3697,3178.25,2659.5,2140.75,1622,1103.25,584.5,65.75,-453,-971.75,-1490.5},
            {2271,1695.45,1119.9,544.35,-31.2,-606.75,-1182.3,-1757.85,-2333.4,-2908.95,-3484.5},
            {1145,885.5,626,366.5,107,-152.5,-412,-671.5,-931,-1190.5,-1450}};

    /**
     * Male thresholds for area 4 with any direction other than 0 or 1; read by
     * getDetectRightFoot3Point. Row 0's middle band is [-680.75, -239.6). A value of 1000 is below
     * 1083.85 and at least 642.7, band 2, so it scores 6.
     */
    private static double[][] MaleRightFoot3 = { {1525,1083.85,642.7,201.55,-239.6,-680.75,-1121.9,-1563.05,-2004.2,-2445.35,-2886.5},
            {2374.5,1903,1431.5,960,488.5,17,-454.5,-926,-1397.5,-1869,-2340.5},
            {2045.5,1595.1,1144.7,694.3,243.9,-206.5,-656.9,-1107.3,-1557.7,-2008.1,-2458.5},
            {1618,1269.9,921.8,573.7,225.6,-122.5,-470.6,-818.7,-1166.8,-1514.9,-1863},
            {1626.5,1329.75,1033,736.25,439.5,142.75,-154,-450.75,-747.5,-1044.25,-1341},
            {762,449.3,136.6,-176.1,-488.8,-801.5,-1114.2,-1426.9,-1739.6,-2052.3,-2365}};

    /**
     * Female thresholds for area 0 or an unlisted area with direction 0; read by
     * getDetectLeftHand1Point when isMale is false. Row 3 falls from 6838.5 in steps of 880. A
     * value of 3000 is below 3318.5 and at least 2438.5, band 5, so it scores 0.
     */
    private static double[][] FemaleLeftHand1 = { {2340,1918.95,1497.9,1076.85,655.8,234.75,-186.3,-607.35,-1028.4,-1449.45,-1870.5},
            {4561.5,3523.95,2486.4,1448.85,411.3,-626.25,-1663.8,-2701.35,-3738.9,-4776.45,-5814},
            {2572.5,2169.7,1766.9,1364.1,961.3,558.5,155.7,-247.1,-649.9,-1052.7,-1455.5},
            {6838.5,5958.5,5078.5,4198.5,3318.5,2438.5,1558.5,678.5,-201.5,-1081.5,-1961.5},
            {1614.5,1365.9,1117.3,868.7,620.1,371.5,122.9,-125.7,-374.3,-622.9,-871.5},
            {2026,1506.65,987.3,467.95,-51.4,-570.75,-1090.1,-1609.45,-2128.8,-2648.15,-3167.5}};

    /**
     * Female thresholds for area 0 or an unlisted area with direction 1; read by
     * getDetectLeftHand2Point. Row 1 falls from 2963 in steps of 750.5. A value of -4000 is below
     * -3791.5 and at least -4542, band 10, so it scores 8.
     */
    private static double[][] FemaleLeftHand2 = { {2562.5,2098.4,1634.3,1170.2,706.1,242,-222.1,-686.2,-1150.3,-1614.4,-2078.5},
            {2963,2212.5,1462,711.5,-39,-789.5,-1540,-2290.5,-3041,-3791.5,-4542},
            {1973,1600.7,1228.4,856.1,483.8,111.5,-260.8,-633.1,-1005.4,-1377.7,-1750},
            {4027,3412.55,2798.1,2183.65,1569.2,954.75,340.3,-274.15,-888.6,-1503.05,-2117.5},
            {831.5,598.25,365,131.75,-101.5,-334.75,-568,-801.25,-1034.5,-1267.75,-1501},
            {949.5,532.1,114.7,-302.7,-720.1,-1137.5,-1554.9,-1972.3,-2389.7,-2807.1,-3224.5}};

    /**
     * Female thresholds for area 0 or an unlisted area with any direction other than 0 or 1; read
     * by getDetectLeftHand3Point. Row 0's middle band is [-19.5, 232.1), so 100 scores 0. Row 5
     * lies wholly between -1681 and -2697.
     */
    private static double[][] FemaleLeftHand3 = { {1238.5,986.9,735.3,483.7,232.1,-19.5,-271.1,-522.7,-774.3,-1025.9,-1277.5},
            {1275,999.6,724.2,448.8,173.4,-102,-377.4,-652.8,-928.2,-1203.6,-1479},
            {3494,2755.85,2017.7,1279.55,541.4,-196.75,-934.9,-1673.05,-2411.2,-3149.35,-3887.5},
            {2016.5,1758.4,1500.3,1242.2,984.1,726,467.9,209.8,-48.3,-306.4,-564.5},
            {1499,1159.2,819.4,479.6,139.8,-200,-539.8,-879.6,-1219.4,-1559.2,-1899},
            {-1681,-1782.6,-1884.2,-1985.8,-2087.4,-2189,-2290.6,-2392.2,-2493.8,-2595.4,-2697}};

    /**
     * Female thresholds for area 2 with direction 0; read by getDetectLeftFoot1Point. Row 4 falls
     * from 1705 in steps of 195. A value of 1000 is below 1120 and at least 925, band 4, so it
     * scores 2. Row 3 is all negative, from -509 to -3950.5.
     */
    private static double[][] FemaleLeftFoot1 = { {1951,1575.6,1200.2,824.8,449.4,74,-301.4,-676.8,-1052.2,-1427.6,-1803},
            {1960,1519.65,1079.3,638.95,198.6,-241.75,-682.1,-1122.45,-1562.8,-2003.15,-2443.5},
            {612.5,422.55,232.6,42.65,-147.3,-337.25,-527.2,-717.15,-907.1,-1097.05,-1287},
            {-509,-853.15,-1197.3,-1541.45,-1885.6,-2229.75,-2573.9,-2918.05,-3262.2,-3606.35,-3950.5},
            {1705,1510,1315,1120,925,730,535,340,145,-50,-245},
            {843,388.9,-65.2,-519.3,-973.4,-1427.5,-1881.6,-2335.7,-2789.8,-3243.9,-3698}};

    /**
     * Female thresholds for area 2 with direction 1; read by getDetectLeftFoot2Point. Row 0's
     * middle band is [140.5, 388.4). A value of -1200 is below the last edge, -1099, so it scores
     * 10 without the band search.
     */
    private static double[][] FemaleLeftFoot2 = { {1380,1132.1,884.2,636.3,388.4,140.5,-107.4,-355.3,-603.2,-851.1,-1099},
            {750,596.4,442.8,289.2,135.6,-18,-171.6,-325.2,-478.8,-632.4,-786},
            {4208.5,3360.1,2511.7,1663.3,814.9,-33.5,-881.9,-1730.3,-2578.7,-3427.1,-4275.5},
            {-496.5,-940.9,-1385.3,-1829.7,-2274.1,-2718.5,-3162.9,-3607.3,-4051.7,-4496.1,-4940.5},
            {2851,2434.6,2018.2,1601.8,1185.4,769,352.6,-63.8,-480.2,-896.6,-1313},
            {193,90.05,-12.9,-115.85,-218.8,-321.75,-424.7,-527.65,-630.6,-733.55,-836.5}};

    /**
     * Female thresholds for area 2 with any direction other than 0 or 1; read by
     * getDetectLeftFoot3Point. Row 4 runs from 674.5 to -3674.5. A value of -1200 is below -1065.1
     * and at least -1500, band 5, so it scores 0.
     */
    private static double[][] FemaleLeftFoot3 = { {2286.5,1865,1443.5,1022,600.5,179,-242.5,-664,-1085.5,-1507,-1928.5},
            {1438,1142.95,847.9,552.85,257.8,-37.25,-332.3,-627.35,-922.4,-1217.45,-1512.5},
            {3118.5,2572.4,2026.3,1480.2,934.1,388,-158.1,-704.2,-1250.3,-1796.4,-2342.5},
            {-661,-984.6,-1308.2,-1631.8,-1955.4,-2279,-2602.6,-2926.2,-3249.8,-3573.4,-3897},
            {674.5,239.6,-195.3,-630.2,-1065.1,-1500,-1934.9,-2369.8,-2804.7,-3239.6,-3674.5},
            {427,168.45,-90.1,-348.65,-607.2,-865.75,-1124.3,-1382.85,-1641.4,-1899.95,-2158.5}};

    /**
     * Female thresholds for area 1 with direction 0; read by getDetectCore1Point. Row 0 falls from
     * 504.5 in steps of 84.2. A value of -0.5 is at least -0.7, so it is band 6 and scores 0. A
     * value of -1 drops to band 7 and scores 2.
     */
    private static double[][] FemaleCore1 = { {504.5,420.3,336.1,251.9,167.7,83.5,-0.7,-84.9,-169.1,-253.3,-337.5},
            {162.5,120.1,77.7,35.3,-7.1,-49.5,-91.9,-134.3,-176.7,-219.1,-261.5},
            {278,216.3,154.6,92.9,31.2,-30.5,-92.2,-153.9,-215.6,-277.3,-339},
            {-1717,-1751.8,-1786.6,-1821.4,-1856.2,-1891,-1925.8,-1960.6,-1995.4,-2030.2,-2065},
            {238.5,172.75,107,41.25,-24.5,-90.25,-156,-221.75,-287.5,-353.25,-419},
            {-295.5,-319.1,-342.7,-366.3,-389.9,-413.5,-437.1,-460.7,-484.3,-507.9,-531.5}};

    /**
     * Female thresholds for area 1 with any direction other than 0; read by getDetectCore2Point.
     * Row 2 falls from 47 in steps of 14.65. A value of 20 is below 32.35 and at least 17.7, band
     * 2, so it scores 6.
     */
    private static double[][] FemaleCore2 = { {196,158.75,121.5,84.25,47,9.75,-27.5,-64.75,-102,-139.25,-176.5},
            {951.5,768.35,585.2,402.05,218.9,35.75,-147.4,-330.55,-513.7,-696.85,-880},
            {47,32.35,17.7,3.05,-11.6,-26.25,-40.9,-55.55,-70.2,-84.85,-99.5},
            {-1583.5,-1657.65,-1731.8,-1805.95,-1880.1,-1954.25,-2028.4,-2102.55,-2176.7,-2250.85,-2325},
            {64,40.9,17.8,-5.3,-28.4,-51.5,-74.6,-97.7,-120.8,-143.9,-167},
            {-84.5,-179.4,-274.3,-369.2,-464.1,-559,-653.9,-748.8,-843.7,-938.6,-1033.5}};

    /**
     * Female thresholds for area 3 with direction 0; read by getDetectRightHand1Point. Row 1 falls
     * from 4800.5 in steps of 1002.4. In row 0 the middle band is [-288.5, 95.7), and 1500 is
     * below 1632.5 and at least 1248.3, so it scores 8.
     */
    private static double[][] FemaleRightHand1 = { {1632.5,1248.3,864.1,479.9,95.7,-288.5,-672.7,-1056.9,-1441.1,-1825.3,-2209.5},
            {4800.5,3798.1,2795.7,1793.3,790.9,-211.5,-1213.9,-2216.3,-3218.7,-4221.1,-5223.5},
            {1103,779.35,455.7,132.05,-191.6,-515.25,-838.9,-1162.55,-1486.2,-1809.85,-2133.5},
            {4489,3670.25,2851.5,2032.75,1214,395.25,-423.5,-1242.25,-2061,-2879.75,-3698.5},
            {1781.5,1422.4,1063.3,704.2,345.1,-14,-373.1,-732.2,-1091.3,-1450.4,-1809.5},
            {1838.5,1304,769.5,235,-299.5,-834,-1368.5,-1903,-2437.5,-2972,-3506.5}};

    /**
     * Female thresholds for area 3 with direction 1; read by getDetectRightHand2Point. Row 0's
     * middle band is [-463, -28.4), so -100 scores 0. A value of 500 is below 840.8 and at least
     * 406.2, band 3, so it scores 4.
     */
    private static double[][] FemaleRightHand2 = { {1710,1275.4,840.8,406.2,-28.4,-463,-897.6,-1332.2,-1766.8,-2201.4,-2636},
            {3642,2839.6,2037.2,1234.8,432.4,-370,-1172.4,-1974.8,-2777.2,-3579.6,-4382},
            {1958.5,1616.5,1274.5,932.5,590.5,248.5,-93.5,-435.5,-777.5,-1119.5,-1461.5},
            {3389.5,2801.25,2213,1624.75,1036.5,448.25,-140,-728.25,-1316.5,-1904.75,-2493},
            {903.5,656.55,409.6,162.65,-84.3,-331.25,-578.2,-825.15,-1072.1,-1319.05,-1566},
            {1371.5,898.5,425.5,-47.5,-520.5,-993.5,-1466.5,-1939.5,-2412.5,-2885.5,-3358.5}};

    /**
     * Female thresholds for area 3 with any direction other than 0 or 1; read by
     * getDetectRightHand3Point. Row 5 lies between -1847.5 and -2574.5. A value of -2000 is below
     * -1992.9 and at least -2065.6, band 3, so it scores 4.
     */
    private static double[][] FemaleRightHand3 = { {1176.5,979.5,782.5,585.5,388.5,191.5,-5.5,-202.5,-399.5,-596.5,-793.5},
            {659.5,523.45,387.4,251.35,115.3,-20.75,-156.8,-292.85,-428.9,-564.95,-701},
            {3098.5,2420.65,1742.8,1064.95,387.1,-290.75,-968.6,-1646.45,-2324.3,-3002.15,-3680},
            {1527.5,1296.1,1064.7,833.3,601.9,370.5,139.1,-92.3,-323.7,-555.1,-786.5},
            {1435.5,1134.3,833.1,531.9,230.7,-70.5,-371.7,-672.9,-974.1,-1275.3,-1576.5},
            {-1847.5,-1920.2,-1992.9,-2065.6,-2138.3,-2211,-2283.7,-2356.4,-2429.1,-2501.8,-2574.5}};

    /**
     * Female thresholds for area 4 with direction 0; read by getDetectRightFoot1Point. Row 4 falls
     * from 854 in steps of 152. A value of 100 is below 246 and at least 94, band 5, so it scores
     * 0.
     */
    private static double[][] FemaleRightFoot1 = { {2071,1646.7,1222.4,798.1,373.8,-50.5,-474.8,-899.1,-1323.4,-1747.7,-2172},
            {1978,1546.85,1115.7,684.55,253.4,-177.75,-608.9,-1040.05,-1471.2,-1902.35,-2333.5},
            {1228,990.8,753.6,516.4,279.2,42,-195.2,-432.4,-669.6,-906.8,-1144},
            {-493,-797.1,-1101.2,-1405.3,-1709.4,-2013.5,-2317.6,-2621.7,-2925.8,-3229.9,-3534},
            {854,702,550,398,246,94,-58,-210,-362,-514,-666},
            {1023.5,673.65,323.8,-26.05,-375.9,-725.75,-1075.6,-1425.45,-1775.3,-2125.15,-2475}};

    /**
     * Female thresholds for area 4 with direction 1; read by getDetectRightFoot2Point. Row 0 falls
     * from 2033.5 in steps of 316.1. A value exactly equal to -1127.5 is not below the last edge,
     * so it lands in band 10 and scores 8. A value of -1128 scores 10.
     */
    private static double[][] FemaleRightFoot2 = { {2033.5,1717.4,1401.3,1085.2,769.1,453,136.9,-179.2,-495.3,-811.4,-1127.5},
            {628,458.6,289.2,119.8,-49.6,-219,-388.4,-557.8,-727.2,-896.6,-1066},
            {3490,2805.2,2120.4,1435.6,750.8,66,-618.8,-1303.6,-1988.4,-2673.2,-3358},
            {-537,-899.45,-1261.9,-1624.35,-1986.8,-2349.25,-2711.7,-3074.15,-3436.6,-3799.05,-4161.5},
            {1352,935.75,519.5,103.25,-313,729.25,-1145.5,-1561.75,-1978,-2394.25,-2810.5},
            {366.5,254.55,142.6,30.65,-81.3,-193.25,-305.2,-417.15,-529.1,-641.05,-753}};

    /**
     * Female thresholds for area 4 with any direction other than 0 or 1; read by
     * getDetectRightFoot3Point. Row 2 falls from 2072 in steps of 528. A value exactly equal to
     * -40 is below 488 and equal to the lower edge -40, so it lands in band 4 and scores 2.
     */
    private static double[][] FemaleRightFoot3 = { {2259.5,1851.95,1444.4,1036.85,629.3,221.75,-185.8,-593.35,-1000.9,-1408.45,-1816},
            {1010,766.05,522.1,278.15,34.2,-209.75,-453.7,-697.65,-941.6,-1185.55,-1429.5},
            {2072,1544,1016,488,-40,-568,-1096,-1624,-2152,-2680,-3208},
            {-1275,-1452.25,-1629.5,-1806.75,-1984,-2161.25,-2338.5,-2515.75,-2693,-2870.25,-3047.5},
            {2698.5,2356.55,2014.6,1672.65,1330.7,988.75,646.8,304.85,-37.1,-379.05,-721},
            {564.5,373.9,183.3,-7.3,-197.9,-388.5,-579.1,-769.7,-960.3,-1150.9,-1341.5}};

    /**
     * Scores data against the male tables, with area and direction chosen as in
     * getDetectAreaPoint. data must hold at least twelve values, and the result is a new
     * twelve-element array of scores.
     */
    public static int[] getMaleDetectForm(int area, int direction, double[] data) {
        return getDetectAreaPoint(true, area, direction, data);
    }

    /**
     * Same as getMaleDetectForm, but with the female tables. Identical data and selectors can
     * score differently here, because each female row has its own edges.
     */
    public static int[] getFemaleDetectForm(int area, int direction, double[] data) {
        return getDetectAreaPoint(false, area, direction, data);
    }

    /**
     * Maps area and direction onto one of fourteen per-table methods and passes isMale through.
     * Areas: 1 is core, 2 is left foot, 3 is right hand, 4 is right foot, and 0 or any other value
     * is left hand. Directions 0 and 1 pick tables 1 and 2, and any other value picks table 3.
     * Core has only two tables, so any direction except 0 picks Core2. For example, area 7 with
     * direction 5 reaches getDetectLeftHand3Point.
     */
    private static int[] getDetectAreaPoint(boolean isMale, int area, int direction, double[] data) {

        // Every path of the switch below assigns this, because case 0 shares the default label;
        // that lets it be returned without a starting value.
        int[] returnData;

        switch (area) {
            // Case 0 and default share one body, so negative or out-of-range areas never fail and
            // quietly score against the left-hand tables.
            case 0:
            default:
                switch (direction) {
                    case 0:
                        returnData = getDetectLeftHand1Point(isMale, data);
                        break;
                    case 1:
                        returnData = getDetectLeftHand2Point(isMale, data);
                        break;
                    default:
                        returnData = getDetectLeftHand3Point(isMale, data);
                        break;
                }
                break;
            // Core takes only two branches, so directions 1, 2 and -1 all select Core2.
            case 1:
                switch (direction) {
                    case 0:
                        returnData = getDetectCore1Point(isMale, data);
                        break;
                    default:
                        returnData = getDetectCore2Point(isMale, data);
                        break;
                }
                break;
            // Left-foot tables, using the same three-way split on direction as the left-hand case.
            case 2:
                switch (direction) {
                    case 0:
                        returnData = getDetectLeftFoot1Point(isMale, data);
                        break;
                    case 1:
                        returnData = getDetectLeftFoot2Point(isMale, data);
                        break;
                    default:
                        returnData = getDetectLeftFoot3Point(isMale, data);
                        break;
                }
                break;
            // Right-hand tables, using the same three-way split on direction.
            case 3:
                switch (direction) {
                    case 0:
                        returnData = getDetectRightHand1Point(isMale, data);
                        break;
                    case 1:
                        returnData = getDetectRightHand2Point(isMale, data);
                        break;
                    default:
                        returnData = getDetectRightHand3Point(isMale, data);
                        break;
                }
                break;
            // Right-foot tables, using the same three-way split on direction.
            case 4:
                switch (direction) {
                    case 0:
                        returnData = getDetectRightFoot1Point(isMale, data);
                        break;
                    case 1:
                        returnData = getDetectRightFoot2Point(isMale, data);
                        break;
                    default:
                        returnData = getDetectRightFoot3Point(isMale, data);
                        break;
                }
                break;
        }
        return returnData;
    }

    /**
     * Scores the twelve readings in table (the argument holds readings, not thresholds) against
     * MaleLeftHand1 or FemaleLeftHand1. An array shorter than twelve throws
     * ArrayIndexOutOfBoundsException once the missing index is read, a null array throws
     * NullPointerException, and entries past index 11 are ignored.
     */
    public static int[] getDetectLeftHand1Point(boolean isMale, double[] table) {
        // The zeros are all overwritten below; the literal only fixes the result length at twelve.
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        // Only the source table differs between the two branches; the index pairing is identical.
        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleLeftHand1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleLeftHand1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleLeftHand1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleLeftHand1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleLeftHand1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleLeftHand1[5], table[5]);

            // The second half restarts at row 0, so table[6] pairs with row 0 and table[11] with
            // row 5. Scores 6 to 11 therefore use the same edges as scores 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleLeftHand1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleLeftHand1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleLeftHand1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleLeftHand1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleLeftHand1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleLeftHand1[5], table[11]);
        } else {
            areaPoint[0] = getBodyCompareTablePoint(FemaleLeftHand1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleLeftHand1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleLeftHand1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleLeftHand1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleLeftHand1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleLeftHand1[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleLeftHand1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleLeftHand1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleLeftHand1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleLeftHand1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleLeftHand1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleLeftHand1[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Same pairing as getDetectLeftHand1Point, but over MaleLeftHand2 or FemaleLeftHand2; the
     * dispatcher reaches it for left-hand areas with direction 1. It is public, so a caller may
     * also use it directly with either gender flag.
     */
    public static int[] getDetectLeftHand2Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleLeftHand2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleLeftHand2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleLeftHand2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleLeftHand2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleLeftHand2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleLeftHand2[5], table[5]);

            // Readings 6 to 11 go back to rows 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleLeftHand2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleLeftHand2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleLeftHand2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleLeftHand2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleLeftHand2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleLeftHand2[5], table[11]);
        } else {
            areaPoint[0] = getBodyCompareTablePoint(FemaleLeftHand2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleLeftHand2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleLeftHand2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleLeftHand2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleLeftHand2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleLeftHand2[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleLeftHand2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleLeftHand2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleLeftHand2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleLeftHand2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleLeftHand2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleLeftHand2[5], table[11]);
        }


        return areaPoint;
    }

    /**
     * Scores against MaleLeftHand3 or FemaleLeftHand3, which the dispatcher uses for left-hand
     * areas whenever direction is neither 0 nor 1. It needs at least twelve readings and returns
     * twelve scores.
     */
    public static int[] getDetectLeftHand3Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleLeftHand3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleLeftHand3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleLeftHand3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleLeftHand3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleLeftHand3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleLeftHand3[5], table[5]);

            // Second half reuses rows 0 to 5, so a row edit shifts two output scores at once.
            areaPoint[6] = getBodyCompareTablePoint(MaleLeftHand3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleLeftHand3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleLeftHand3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleLeftHand3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleLeftHand3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleLeftHand3[5], table[11]);
        } else {
            areaPoint[0] = getBodyCompareTablePoint(FemaleLeftHand3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleLeftHand3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleLeftHand3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleLeftHand3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleLeftHand3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleLeftHand3[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleLeftHand3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleLeftHand3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleLeftHand3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleLeftHand3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleLeftHand3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleLeftHand3[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Scores against MaleCore1 or FemaleCore1, which the dispatcher picks for area 1 with
     * direction 0. In row 3 of both tables all edges are negative, so a positive reading there
     * scores 10.
     */
    public static int[] getDetectCore1Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleCore1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleCore1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleCore1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleCore1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleCore1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleCore1[5], table[5]);

            // Readings 6 to 11 are scored against the same core rows as 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleCore1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleCore1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleCore1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleCore1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleCore1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleCore1[5], table[11]);
        } else {
            areaPoint[0] = getBodyCompareTablePoint(FemaleCore1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleCore1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleCore1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleCore1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleCore1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleCore1[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleCore1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleCore1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleCore1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleCore1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleCore1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleCore1[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Private scorer for MaleCore2 or FemaleCore2, reachable only through getDetectAreaPoint for
     * area 1 with any direction but 0.
     */
    private static int[] getDetectCore2Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleCore2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleCore2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleCore2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleCore2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleCore2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleCore2[5], table[5]);

            // Second half again starts from row 0.
            areaPoint[6] = getBodyCompareTablePoint(MaleCore2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleCore2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleCore2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleCore2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleCore2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleCore2[5], table[11]);
        } else {
            areaPoint[0] = getBodyCompareTablePoint(FemaleCore2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleCore2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleCore2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleCore2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleCore2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleCore2[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleCore2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleCore2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleCore2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleCore2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleCore2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleCore2[5], table[11]);
        }


        return areaPoint;
    }

    /**
     * Scores against MaleLeftFoot1 or FemaleLeftFoot1, which the dispatcher uses for area 2 with
     * direction 0. Each result slot depends on one reading and one row, so the order of these
     * calls has no effect.
     */
    public static int[] getDetectLeftFoot1Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {

            areaPoint[0] = getBodyCompareTablePoint(MaleLeftFoot1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleLeftFoot1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleLeftFoot1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleLeftFoot1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleLeftFoot1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleLeftFoot1[5], table[5]);

            // Readings 6 to 11 map to rows 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleLeftFoot1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleLeftFoot1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleLeftFoot1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleLeftFoot1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleLeftFoot1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleLeftFoot1[5], table[11]);
        } else {

            areaPoint[0] = getBodyCompareTablePoint(FemaleLeftFoot1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleLeftFoot1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleLeftFoot1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleLeftFoot1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleLeftFoot1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleLeftFoot1[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleLeftFoot1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleLeftFoot1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleLeftFoot1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleLeftFoot1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleLeftFoot1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleLeftFoot1[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Scores against MaleLeftFoot2 or FemaleLeftFoot2, which the dispatcher uses for area 2 with
     * direction 1. It needs at least twelve readings.
     */
    public static int[] getDetectLeftFoot2Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleLeftFoot2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleLeftFoot2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleLeftFoot2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleLeftFoot2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleLeftFoot2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleLeftFoot2[5], table[5]);

            // Same six rows again for the second half.
            areaPoint[6] = getBodyCompareTablePoint(MaleLeftFoot2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleLeftFoot2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleLeftFoot2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleLeftFoot2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleLeftFoot2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleLeftFoot2[5], table[11]);
        } else {

            areaPoint[0] = getBodyCompareTablePoint(FemaleLeftFoot2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleLeftFoot2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleLeftFoot2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleLeftFoot2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleLeftFoot2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleLeftFoot2[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleLeftFoot2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleLeftFoot2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleLeftFoot2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleLeftFoot2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleLeftFoot2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleLeftFoot2[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Scores against MaleLeftFoot3 or FemaleLeftFoot3, which the dispatcher uses for area 2 when
     * direction is neither 0 nor 1.
     */
    public static int[] getDetectLeftFoot3Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleLeftFoot3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleLeftFoot3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleLeftFoot3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleLeftFoot3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleLeftFoot3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleLeftFoot3[5], table[5]);

            // Second half reuses rows 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleLeftFoot3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleLeftFoot3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleLeftFoot3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleLeftFoot3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleLeftFoot3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleLeftFoot3[5], table[11]);

        } else {

            areaPoint[0] = getBodyCompareTablePoint(FemaleLeftFoot3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleLeftFoot3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleLeftFoot3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleLeftFoot3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleLeftFoot3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleLeftFoot3[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleLeftFoot3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleLeftFoot3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleLeftFoot3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleLeftFoot3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleLeftFoot3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleLeftFoot3[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Private scorer for MaleRightHand1 or FemaleRightHand1, reached only through
     * getDetectAreaPoint with area 3 and direction 0.
     */
    private static int[] getDetectRightHand1Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {

            areaPoint[0] = getBodyCompareTablePoint(MaleRightHand1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleRightHand1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleRightHand1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleRightHand1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleRightHand1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleRightHand1[5], table[5]);

            // Readings 6 to 11 reuse rows 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleRightHand1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleRightHand1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleRightHand1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleRightHand1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleRightHand1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleRightHand1[5], table[11]);
        } else {

            areaPoint[0] = getBodyCompareTablePoint(FemaleRightHand1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleRightHand1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleRightHand1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleRightHand1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleRightHand1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleRightHand1[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleRightHand1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleRightHand1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleRightHand1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleRightHand1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleRightHand1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleRightHand1[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Private scorer for MaleRightHand2 or FemaleRightHand2, reached through the dispatcher with
     * area 3 and direction 1.
     */
    private static int[] getDetectRightHand2Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleRightHand2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleRightHand2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleRightHand2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleRightHand2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleRightHand2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleRightHand2[5], table[5]);

            // Second half restarts at row 0.
            areaPoint[6] = getBodyCompareTablePoint(MaleRightHand2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleRightHand2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleRightHand2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleRightHand2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleRightHand2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleRightHand2[5], table[11]);

        } else {
            areaPoint[0] = getBodyCompareTablePoint(FemaleRightHand2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleRightHand2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleRightHand2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleRightHand2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleRightHand2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleRightHand2[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleRightHand2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleRightHand2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleRightHand2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleRightHand2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleRightHand2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleRightHand2[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Private scorer for MaleRightHand3 or FemaleRightHand3, used for area 3 when direction is
     * neither 0 nor 1.
     */
    private static int[] getDetectRightHand3Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleRightHand3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleRightHand3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleRightHand3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleRightHand3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleRightHand3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleRightHand3[5], table[5]);

            // Readings 6 to 11 reuse rows 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleRightHand3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleRightHand3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleRightHand3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleRightHand3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleRightHand3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleRightHand3[5], table[11]);
        } else {
            areaPoint[0] = getBodyCompareTablePoint(FemaleRightHand3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleRightHand3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleRightHand3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleRightHand3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleRightHand3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleRightHand3[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleRightHand3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleRightHand3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleRightHand3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleRightHand3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleRightHand3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleRightHand3[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Scores against MaleRightFoot1 or FemaleRightFoot1, which the dispatcher uses for area 4 with
     * direction 0; it is public like the other foot scorers.
     */
    public static int[] getDetectRightFoot1Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleRightFoot1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleRightFoot1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleRightFoot1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleRightFoot1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleRightFoot1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleRightFoot1[5], table[5]);

            // Second half reuses the same six rows.
            areaPoint[6] = getBodyCompareTablePoint(MaleRightFoot1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleRightFoot1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleRightFoot1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleRightFoot1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleRightFoot1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleRightFoot1[5], table[11]);
        } else {

            areaPoint[0] = getBodyCompareTablePoint(FemaleRightFoot1[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleRightFoot1[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleRightFoot1[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleRightFoot1[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleRightFoot1[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleRightFoot1[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleRightFoot1[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleRightFoot1[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleRightFoot1[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleRightFoot1[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleRightFoot1[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleRightFoot1[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Scores against MaleRightFoot2 or FemaleRightFoot2, which the dispatcher uses for area 4 with
     * direction 1.
     */
    public static int[] getDetectRightFoot2Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleRightFoot2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleRightFoot2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleRightFoot2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleRightFoot2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleRightFoot2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleRightFoot2[5], table[5]);

            // Readings 6 to 11 map back to rows 0 to 5.
            areaPoint[6] = getBodyCompareTablePoint(MaleRightFoot2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleRightFoot2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleRightFoot2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleRightFoot2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleRightFoot2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleRightFoot2[5], table[11]);
        } else {

            areaPoint[0] = getBodyCompareTablePoint(FemaleRightFoot2[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleRightFoot2[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleRightFoot2[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleRightFoot2[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleRightFoot2[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleRightFoot2[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleRightFoot2[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleRightFoot2[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleRightFoot2[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleRightFoot2[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleRightFoot2[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleRightFoot2[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Scores against MaleRightFoot3 or FemaleRightFoot3, which the dispatcher uses for area 4 when
     * direction is neither 0 nor 1.
     */
    public static int[] getDetectRightFoot3Point(boolean isMale, double[] table) {
        int[] areaPoint = {0,0,0,0,0,0,0,0,0,0,0,0};

        if (isMale) {
            areaPoint[0] = getBodyCompareTablePoint(MaleRightFoot3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(MaleRightFoot3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(MaleRightFoot3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(MaleRightFoot3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(MaleRightFoot3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(MaleRightFoot3[5], table[5]);

            // Second half restarts at row 0.
            areaPoint[6] = getBodyCompareTablePoint(MaleRightFoot3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(MaleRightFoot3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(MaleRightFoot3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(MaleRightFoot3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(MaleRightFoot3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(MaleRightFoot3[5], table[11]);

        } else {

            areaPoint[0] = getBodyCompareTablePoint(FemaleRightFoot3[0], table[0]);
            areaPoint[1] = getBodyCompareTablePoint(FemaleRightFoot3[1], table[1]);
            areaPoint[2] = getBodyCompareTablePoint(FemaleRightFoot3[2], table[2]);
            areaPoint[3] = getBodyCompareTablePoint(FemaleRightFoot3[3], table[3]);
            areaPoint[4] = getBodyCompareTablePoint(FemaleRightFoot3[4], table[4]);
            areaPoint[5] = getBodyCompareTablePoint(FemaleRightFoot3[5], table[5]);

            areaPoint[6] = getBodyCompareTablePoint(FemaleRightFoot3[0], table[6]);
            areaPoint[7] = getBodyCompareTablePoint(FemaleRightFoot3[1], table[7]);
            areaPoint[8] = getBodyCompareTablePoint(FemaleRightFoot3[2], table[8]);
            areaPoint[9] = getBodyCompareTablePoint(FemaleRightFoot3[3], table[9]);
            areaPoint[10] = getBodyCompareTablePoint(FemaleRightFoot3[4], table[10]);
            areaPoint[11] = getBodyCompareTablePoint(FemaleRightFoot3[5], table[11]);
        }
        return areaPoint;
    }

    /**
     * Turns one reading into a score from one eleven-edge row. First, a reading of exactly 0
     * scores 0. A reading at or above edge 0, or below edge 10, scores 10. Otherwise it searches
     * for band i, where the reading is below edge i-1 and at or above edge i, and maps i through
     * getAreaPoint. In MaleLeftHand1 row 0, 3000 is below 3453.45 and at least 2153.1, so i is 4
     * and the score is 2. The row needs at least eleven entries, or reading edge 10 throws.
     */
    private static int getBodyCompareTablePoint(double[] compareTable, double target) {
        // Stays 0 when no band matches. A NaN reading is one such case: it fails every comparison,
        // including the zero check, and returns 0.
        int returnPoint = 0;

        // Checked before any range test, so 0 scores 0 even in rows whose edges are all negative
        // and would otherwise give 10.
        if (target == 0)
            return 0;
        else if (target >= compareTable[0])
            return 10;
        else if (target < compareTable[10])
            return 10;

        // The bound comes from the row length, so with eleven edges i runs 1 to 10, and the first
        // matching band wins.
        for (int i = 1; i < compareTable.length; i++) {
            if (target < compareTable[i-1] && target >= compareTable[i]) {
                // i is the band index; getAreaPoint turns it into a score that depends on the
                // band's distance from the middle.
                returnPoint = getAreaPoint(i);
                break;
            }
        }

        return returnPoint;
    }

    /**
     * Maps a band index to a score that is symmetric around the middle. Bands 5 and 6 score 0, and
     * each step outward adds 2, up to 8 for bands 1 and 10. Any other index scores 10, the same as
     * readings outside the row; with eleven-edge rows, getBodyCompareTablePoint only passes 1 to
     * 10.
     */
    private static int getAreaPoint(int i) {
        switch (i) {
            case 1:
            case 10:
                return 8;
            case 2:
            case 9:
                return 6;
            case 3:
            case 8:
                return 4;
            case 4:
            case 7:
                return 2;
            case 5:
            case 6:
                return 0;
            default:
                return 10;
        }
    }
}
