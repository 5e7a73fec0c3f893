/*
 * Shifts WGS-84 longitude and latitude pairs by an offset built from a polynomial and sine terms.
 * convert evaluates transformLon and transformLat on the point's distance from a fixed origin.
 * lonOffset and latOffset then turn those raw offsets into degrees using ellipsoid radii at the
 * point's latitude, and every sine goes through sinFast. latlon84To02 applies convert to each
 * point of a semicolon-separated string and formats the results.
 */
package com.ralreno.onloc.receiver;

import java.text.DecimalFormat;

/**
 * 中国GPS转火星坐标
 */
public class Wgs2Mars {
	
	/**
	 * Static and shared by every call; 116.3608 prints as "116.36080".
	 */
	public static DecimalFormat df = new DecimalFormat("0.00000");//保留5位数
	
	public static double PI =3.14159265358979324;
	
	/**
	 * 用泰勒级数快速计算正弦
	 */
    private static double sinFast(double radian) {
        boolean minus = false;
        // A negative angle is folded to positive using sin(-x) = -sin(x), and the sign is restored
        // at the end.
        if (radian < 0) {
            radian = -radian;
            minus = true;
        }
        // Removes whole turns: 7 becomes 7 - 2π ≈ 0.7168.
        radian = radian - (long) (radian / (2 * PI)) * (2 * PI);
        // Uses sin(x) = -sin(x - π), so the polynomial only sees angles from 0 to π.
        if (radian > (PI)) {
            radian -= (PI);
            minus = !minus;
        }
        double radian2 = radian * radian;
        double radian3 = radian2 * radian;
        double radian5 = radian3 * radian2;
        double radian7 = radian5 * radian2;
        double radian9 = radian7 * radian2;
        double radian11 = radian9 * radian2;
        // Odd-power series up to the 11th power. For 0.7168 it gives about 0.657, matching sin(7).
        radian = radian - 0.166666666666667 * radian3 + 0.00833333333333333 * radian5 - 0.000198412698412698 * radian7
                + 2.75573192239859e-06 * radian9 - radian11 * 2.50521083854417e-08;
        if (minus) radian = -radian;
        return radian;
    }

	private static double transformLat(double x, double y) {
		// sqrt(sqrt(x*x)) is the square root of |x|, so a negative x does not produce NaN.
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.sqrt(x * x));
		ret += (20.0 * sinFast(18.84955592153876 * x) + 20.0 * sinFast(2.0 * PI * x)) * 0.6667;
		ret += (20.0 * sinFast(PI * y) + 40.0 * sinFast(PI * y / 3.0)) * 0.6667;
		ret += (160.0 * sinFast(PI * y / 12.0) + 320.0 * sinFast(PI * y / 30.0)) * 0.6667;
		return ret;
	}
	
	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.sqrt(x * x));
		ret += (20.0 * sinFast(18.84955592153876 * x) + 20.0 * sinFast(2.0 * PI * x)) * 0.6667;
		ret += (20.0 * sinFast(PI * x) + 40.0 * sinFast(PI * x / 3.0)) * 0.6667;
		ret += (150.0 * sinFast(PI * x / 12.0) + 300.0 * sinFast(PI * x / 30.0)) * 0.6667;
		return ret;
	}

	private static double lonOffset(double lat, double dLon) {
        double ee = 0.00669342;//椭球偏心率的平方
		double a = 6378245.0;//长半轴
		double radLat = PI *lat/ 180.0;
		double magic = sinFast(radLat);
		magic = 1 - ee* magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns a length into degrees of longitude by dividing by the radius of the parallel,
		// a/sqrtMagic·cos(lat), times π/180.
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat)* PI);
		return dLon;
	}
	
	private static double latOffset(double lat, double dLat) {
        double ee = 0.00669342;//椭球偏心率的平方
		double b = 6335552.7273521;//长半轴*(1-ee)
		double radLat = PI * lat / 180.0;
		double magic = sinFast(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Same conversion for latitude, but with the meridian radius b/(magic·sqrtMagic).
		dLat = (dLat * 180.0) / (b / (magic * sqrtMagic)* PI);
		return dLat;
	}
	
	/**
	 * 转换wgs84到mars02
	 * @param lon 经度
	 * @param lat 纬度
	 * @return 转换后的经度、纬度
	 */
	public static double[] convert(double lon, double lat) {
		// Both transforms get the same shifted arguments. The result array is ordered longitude
		// first, then latitude.
		double dLon = 	transformLon(lon - 105.0, lat - 35.0);
		double dLat = 	transformLat(lon - 105.0, lat - 35.0);
		
		double[] t=new double[2];
		t[0]=(lon + lonOffset(lat, dLon));
		t[1]=(lat + latOffset(lat, dLat));
		
		return t;
	}
	
	/**
	 * 传入wgs84坐标串（"经度,纬度;"分隔），返回转为02之后的坐标串
	 * @param latlon
	 * @return: String 返回转换之后的火星坐标
	 */
	public static String latlon84To02(String latlon){
		String s="";
		if(latlon==null || "".equals(latlon.trim())){
			return s;
		}else{
			latlon=latlon.trim();
			// Only one trailing ';' is removed before splitting.
			latlon=latlon.endsWith(";")?latlon.substring(0, latlon.length()-1):latlon;
			String[] ptarry=latlon.split(";");
			for(String point:ptarry){
				// Blank or comma-less pieces are copied unchanged and get no ';' added.
				if("".equals(point.trim()) || point.indexOf(",")==-1){
					s+=point;
				}else{
					// Only the first two comma fields are used. A non-numeric field throws
					// NumberFormatException to the caller.
					double[] t=convert(Double.parseDouble(point.split(",")[0]),Double.parseDouble(point.split(",")[1]));
					// Every converted point ends with ';', so "116.3608,39.9769" comes back as
					// "lon,lat;" with a trailing semicolon.
					s+=df.format(t[0])+","+df.format(t[1])+";";
				}
			}
			return s;
		}
	}
	
	public static void main(String[] args) {
		System.out.println(latlon84To02("116.3608,39.9769"));
	}
}
