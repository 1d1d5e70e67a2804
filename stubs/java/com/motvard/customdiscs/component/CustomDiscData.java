// Stand-in for Custom Discs' CustomDiscData: where a disc's music comes from, and its title.
package com.motvard.customdiscs.component;

public record CustomDiscData(String source, String title) {
}
