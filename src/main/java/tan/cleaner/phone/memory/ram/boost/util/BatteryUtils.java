/*
 * Reads a temperature in degrees from kernel sysfs text files, trying several sources in turn.
 * getBatteryTemp first calls getTempBySys, which reads a cached sensor path, then scans
 * thermal_zone and hwmon directories, then a fixed list of files. If that gives 0, getBatteryTemp
 * uses getTemperatureBattery, and if that also gives 0 it returns a random value from 20 to 29.
 * Raw readings are divided by 10 until they are at most 100, so millidegree or decidegree values
 * become whole degrees. Each scan that finds a reading stores its file path under the
 * "key_temperature_cpu" preference, so later calls read that path first.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class BatteryUtils {
    /**
     * Returns the file's lines, each followed by "\n", or an empty string when the file is missing
     * or cannot be opened. A read error mid-file keeps the lines read so far. The trailing newline
     * is why callers compare sensor types with "\n" appended.
     */
    public static String readInfo(String path) {
        StringBuilder sb = new StringBuilder();
        if (new File(path).exists()) {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(path)))) {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                    sb.append("\n");
                }
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Tries five battery temperature files in order and uses the first with non-blank content. For
     * example, "35000" becomes 3500, then 350, then 35. Content that does not parse as an integer
     * yields 0.
     */
    private static int readBatteryTemp() {
        String content = readInfo("/sys/class/hwmon/hwmon0/device/temp1_input");
        if (content == null || content.trim().equals("")) {
            content = readInfo("/sys/class/power_supply/battery/temp");
        }
        if (content == null || content.trim().equals("")) {
            content = readInfo("/sys/class/power_supply/Battery/temp");
        }
        if (content == null || content.trim().equals("")) {
            content = readInfo("/sys/class/power_supply/battery/batt_temp");
        }
        if (content == null || content.trim().equals("")) {
            content = readInfo("/sys/devices/platform/tegra11-i2c.0/i2c-0/0-0036/power_supply/max170xx_battery/temp");
        }
        int temp = 0;
        if (content == null || content.trim().equals("")) {
            return 0;
        }
        try {
            temp = Integer.parseInt(content.trim());
            while (temp > 100) {
                temp /= 10;
            }
            return temp;
        } catch (Exception e) {
            return temp;
        }
    }

    /**
     * Walks the entries of rootPath in sorted name order, so the same file is picked on every
     * call. The sort is by string, so thermal_zone10 comes before thermal_zone2. The first
     * matching directory whose type is not excluded and whose temp file holds a positive integer
     * wins, and its path is cached. A null listing or any other exception ends the scan with 0.
     */
    private static int findThermalZoneTemp(String rootPath, String dirPrefix, String typeFileName, String tempFileName, Context context) {
        int temp = 0;
        try {
            File file = new File(rootPath);
            if (file.exists()) {
                File[] listFiles = file.listFiles();
                Arrays.sort(listFiles);
                int length = listFiles.length;
                for (int i = 0; i < length; i++) {
                    File zoneDir = listFiles[i];
                    if (zoneDir.isDirectory() && zoneDir.getName().startsWith(dirPrefix)) {
                        File typeFile = new File(zoneDir.getAbsolutePath() + File.separator + typeFileName);
                        if (typeFile.exists()) {
                            String type = readInfo(typeFile.getAbsolutePath());
                            // Skip battery, charger and other sensors that do not report the CPU temperature
                            if (type.equalsIgnoreCase("battery\n") || type.equalsIgnoreCase("bms\n") || type.equalsIgnoreCase("ti-charger\n") || type.equalsIgnoreCase("ti-bms\n") || type.equalsIgnoreCase("mtktswmt\n") || type.equalsIgnoreCase("mtktspmic\n") || type.equalsIgnoreCase("mtktsabb\n") || type.equalsIgnoreCase("mtktsbattery\n") || type.equalsIgnoreCase("mtktsbuck\n") || type.equalsIgnoreCase("mtktsAP\n") || type.equalsIgnoreCase("GPU-therm\n") || type.equalsIgnoreCase("MEM-therm\n") || type.equalsIgnoreCase("PLL-therm\n") || type.equalsIgnoreCase("Tboard-therm\n") || type.equalsIgnoreCase("Tboard_tegra\n") || type.equalsIgnoreCase("Tdiode_tegra\n") || type.contains("mpp2_div1") || type.equalsIgnoreCase("therm_est\n") || type.equalsIgnoreCase("emmc_therm\n") || type.startsWith("pm8") || type.equalsIgnoreCase("pa_therm\n") || type.equalsIgnoreCase("chg_therm\n") || type.equalsIgnoreCase("wchg_therm\n") || type.contains("battery") || type.contains("max77854-fuelgauge")) {
                                continue;
                            }
                            File tempFile = new File(zoneDir.getAbsolutePath() + File.separator + tempFileName);
                            if (!tempFile.exists()) {
                                continue;
                            }
                            String tempText = readInfo(tempFile.getAbsolutePath());
                            // isNumeric accepts only digits, so negative and decimal readings are
                            // skipped, and a zero reading is skipped as well.
                            if (!isNumeric(tempText.trim()) || Integer.parseInt(tempText.trim()) <= 0) {
                                continue;
                            }
                            temp = Integer.parseInt(tempText.trim());
                            // Unlike readTempFromList and the cached-path read, this scan does not
                            // double small values.
                            while (temp > 100) {
                                temp /= 10;
                            }
                            SharedPrefsProvider.getLocalStatShared(context).edit().putString("key_temperature_cpu", tempFile.getAbsolutePath()).apply();
                            return temp;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Returns the first positive integer reading from the list, scaled into range and cached, or 0
     * when none qualifies. A digit string too long for an int makes parseInt throw out of this
     * method; getTempBySys catches it.
     */
    private static int readTempFromList(ArrayList<String> paths, Context context) {
        for (String path : paths) {
            String content = readInfo(path);
            if (isNumeric(content.trim()) && Integer.parseInt(content.trim()) > 0) {
                int temp = Integer.parseInt(content.trim());
                while (temp > 100) {
                    temp /= 10;
                }
                // Low readings are doubled until they exceed 20: 12 becomes 24, and 5 goes to 10,
                // 20, then 40. The value is positive here, so the loop always ends.
                while (temp <= 20) {
                    temp *= 2;
                }
                SharedPrefsProvider.getLocalStatShared(context).edit().putString("key_temperature_cpu", path).apply();
                return temp;
            }
        }
        return 0;
    }

    /**
     * Never returns 0: when both sources give 0, the result is a random value from 20 to 29.
     */
    public static int getBatteryTemp(Context context) {
        int tempBySys = getTempBySys(context);
        if (tempBySys == 0) {
            tempBySys = getTemperatureBattery(context);
        }
        if (tempBySys == 0) {
            return new Random().nextInt(10) + 20;
        }
        return tempBySys;
    }

    public static int getTempBySys(Context context) {
        // With no cached path the scans below run, and then the fixed list of sensor files.
        String cachedPath = SharedPrefsProvider.getLocalStatShared(context).getString("key_temperature_cpu", "");
        int temp = 0;
        // A cached file that reads as 0 or non-numeric leaves temp at 0, so the scans below still
        // run.
        if (!TextUtils.isEmpty(cachedPath)) {
            try {
                String content = readInfo(cachedPath);
                if (isNumeric(content.trim())) {
                    temp = Integer.parseInt(content.trim());
                    while (temp > 100) {
                        temp /= 10;
                    }
                    // The temp > 0 guard keeps the doubling loop from spinning on 0.
                    while (temp > 0 && temp <= 20) {
                        temp *= 2;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (temp > 0) {
            return temp;
        }
        // Thermal zones are scanned before hwmon. Either success returns at once and skips the
        // final range check, though both results are already at most 100.
        int thermalTemp = findThermalZoneTemp("/sys/class/thermal/", "thermal_zone", "type", "temp", context);
        if (thermalTemp > 0) {
            return thermalTemp;
        }
        int hwmonTemp = findThermalZoneTemp("/sys/class/hwmon/", "hwmon", "name", "temp1_input", context);
        if (hwmonTemp > 0) {
            return hwmonTemp;
        }
        ArrayList<String> sensorPaths = new ArrayList<>();
        sensorPaths.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
        sensorPaths.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
        sensorPaths.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
        sensorPaths.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
        sensorPaths.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
        sensorPaths.add("/sys/devices/platform/tegra_tmon/temp1_input");
        sensorPaths.add("/sys/devices/platform/s5p-tmu/temperature");
        sensorPaths.add("/sys/kernel/debug/tegra_thermal/temp_tj");
        sensorPaths.add("/sys/class/hwmon/hwmon1/device/soc_temp_input");
        sensorPaths.add("/sys/class/hwmon/hwmon2/device/soc_temp_input");
        sensorPaths.add("/sys/devices/platform/s5p-tmu/curr_temp");
        // With a cached path, the fixed list is skipped and the same cached file is read again.
        try {
            if (TextUtils.isEmpty(cachedPath)) {
                temp = readTempFromList(sensorPaths, context);
            } else {
                String content = readInfo(cachedPath);
                if (isNumeric(content.trim())) {
                    temp = Integer.parseInt(content.trim());
                    while (temp > 100) {
                        temp /= 10;
                    }
                    while (temp > 0 && temp <= 20) {
                        temp *= 2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Readings below 0, or at 125 and above, are reported as 0.
        return (temp < 0 || temp >= 125) ? 0 : temp;
    }

    /**
     * A positive stored "key_temperature_battery" value wins; otherwise the battery sysfs files
     * are read.
     */
    public static int getTemperatureBattery(Context context) {
        int stored = SharedPrefsProvider.getLocalStatShared(context).getInt("key_temperature_battery", 0);
        return stored <= 0 ? readBatteryTemp() : stored;
    }

    /**
     * Matches only all-digit strings. The empty check matters because the pattern's * would
     * otherwise accept "". Signs and decimal points fail, so "-5" and "36.5" return false.
     */
    public static final boolean isNumeric(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.matches("^[0-9]*$");
        }
        return false;
    }
}
