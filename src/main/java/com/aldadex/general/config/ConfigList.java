package com.aldadex.general.config;

/**
 * What PListHandler.parseConfig makes of "<project>_config.plist": it reads nothing from it yet.
 */
public class ConfigList {
}
