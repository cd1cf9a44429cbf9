/*
 * Stores fixed cell grids for pieces, indexed by level, variant and angle, and answers geometric
 * questions about the primary grids: which cells are filled, where the anchor cell is, the
 * bounding rows and columns, and the centre and width. Grid values are bit sets: the fill checks
 * test bit 1 and the anchor checks test bit 2, so a 3 is a filled anchor. The scanning methods
 * fetch a grid through getGrid and bound their loops with getMaxColumn, and getCenterX,
 * getCenterY, getFreeWidth and getExtent each combine two scans. isFilledAt and isFilledWithin
 * index the table directly instead. All state is static and set once in the static initializer,
 * where lastLevel must be assigned before getVariantCount runs.
 */
package peltatec.bplev;

/**
 * Every field and method is static, and the class keeps no instance state.
 */
class Piece
{
    /**
     * Indexed as [level][variant][angle][row][column]. Levels 0 and 1 each hold one variant of
     * four 1x1 grids, containing 0 and 3 respectively. Levels 2, 3 and 4 hold 2, 4 and 7 variants
     * of four 5x5 grids. For example, level 4 variant 0 angle 0 has row 2 = {0, 3, 1, 1, 1}: four
     * filled cells, with the anchor at column 1.
     */
    static final int[][][][][] primaryLayouts;
    /**
     * Uses the same [level][variant][angle][row][column] nesting and grid sizes as primaryLayouts,
     * but its 5x5 grids also contain the value 8 besides 0, 1 and 3. In level 2 variant 0 angle 0,
     * the 3 and 1 sit at row 2 columns 2 and 3, as in primaryLayouts, and the 8s are in row 1
     * columns 2 and 3.
     */
    static final int[][][][][] secondaryLayouts;
    /**
     * Same nesting and sizes as primaryLayouts and secondaryLayouts. In level 2 variant 0 angle 0,
     * the 3 and 1 again sit at row 2 columns 2 and 3, but the 8s are in row 3 columns 2 and 3
     * instead of row 1.
     */
    static final int[][][][][] tertiaryLayouts;
    /**
     * Highest valid level index. getVariantCount, getGrid and getMaxColumn all use it as the upper
     * bound of their level range check.
     */
    static final int lastLevel;
    /**
     * Highest valid angle index. It is read from level 0 variant 0 only, so getGrid accepts the
     * same angle range for every level and variant.
     */
    static final int maxAngle;
    /**
     * Holds the highest variant index at the last level, not a count: there are seven variants at
     * level 4, so this is 6.
     */
    static final int lastLevelVariants;
    /**
     * Equals lastLevelVariants + 1 = 7, the number of variants at the last level.
     */
    static final int levelCount;
    /**
     * Two tables of integers indexed [table][level][variant]. At each level the row has one entry
     * per variant: 1, 1, 2, 4 and 7 entries for levels 0 to 4, matching primaryLayouts. The two
     * tables agree for levels 0 to 2 and differ at levels 3 and 4.
     */
    static final int[][][] pieceColors;
    /**
     * One integer per variant, indexed [level][variant], with the same row lengths as pieceColors.
     * At level 4 the entries sum to 12: variants 4 and 5 carry 1 and the other five carry 2.
     */
    static final int[][] variantWeights;

    /**
     * Runs once when the class is initialized. The three layout tables are built first because
     * every derived value after them is read from primaryLayouts.
     */
    static
    {
        // Level 0 is a single empty 1x1 grid and level 1 a single filled anchor, so every query on
        // them works over one cell. In level 2 variant 1, the two cells share only a corner: angle
        // 0 has a 1 at row 1 column 3 and the 3 at row 2 column 2. In level 3 variant 0, angles 0
        // and 2 are the same horizontal row of three cells, and angles 1 and 3 the same vertical
        // column, so each of those pairs gives equal query results.
        primaryLayouts = new int[][][][][]{
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 3, 1, 0, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5],
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 0, 3, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 3, 0, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 0, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5],
                        new int[5]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 3, 1, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 3, 1, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 0, 0, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 0, 0, 3, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 3, 0, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 0, 3, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 3, 0, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 0, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 3, 1, 1, 1},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{3, 1, 1, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 0, 0, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 1, 0},
                        new int[]{0, 0, 0, 3, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 1, 0},
                        new int[]{0, 3, 0, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 1, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 3, 0, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 0, 3, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 0, 0, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5],
                        new int[5]
                    }
                }
            }
        };
        // Levels 0 and 1 repeat the 1x1 grids 0 and 3. Level 3 variant 0 angle 0 keeps row 2 = {0,
        // 3, 1, 1, 0} from primaryLayouts and adds 8s at row 1 columns 2 to 3 and row 3 columns 1
        // to 2.
        secondaryLayouts = new int[][][][][]{
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 3, 1, 0, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5],
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 8, 1, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 8, 8},
                        new int[]{0, 0, 1, 8, 8},
                        new int[]{0, 0, 0, 3, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 3, 8, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 0, 0, 0},
                        new int[]{8, 8, 3, 0, 0},
                        new int[]{8, 8, 0, 0, 0},
                        new int[5]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 8, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 8, 0},
                        new int[]{0, 8, 3, 8, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 8, 8, 0},
                        new int[]{8, 8, 3, 1, 0},
                        new int[]{8, 8, 0, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 8, 1, 0},
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 8, 8},
                        new int[]{0, 1, 1, 8, 8},
                        new int[]{0, 8, 8, 3, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 3, 8, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 8, 1, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 0, 0, 3, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 3, 8, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 0, 0, 0},
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 8, 3, 8, 0},
                        new int[5]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[]{0, 0, 8, 8, 8},
                        new int[]{0, 0, 8, 8, 8},
                        new int[]{0, 3, 1, 1, 1},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 0, 1, 8, 8},
                        new int[]{0, 0, 3, 8, 8}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{3, 1, 1, 1, 0},
                        new int[]{8, 8, 8, 0, 0},
                        new int[]{8, 8, 8, 0, 0}
                    },
                    new int[][]{
                        new int[]{8, 8, 1, 0, 0},
                        new int[]{8, 8, 1, 0, 0},
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 8, 8, 0},
                        new int[]{8, 3, 1, 1, 0},
                        new int[]{8, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 1, 1, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 8},
                        new int[]{0, 1, 1, 1, 8},
                        new int[]{0, 8, 8, 3, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 3, 1, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 8, 1, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 0, 3, 1, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 1, 1, 1, 0},
                        new int[]{0, 3, 8, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 1, 0, 0},
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 8, 3, 8, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 8, 1, 1, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 1, 1, 1, 0},
                        new int[]{0, 8, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 1, 1, 8, 0},
                        new int[]{0, 8, 3, 8, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 1, 8, 0},
                        new int[]{8, 8, 3, 1, 0},
                        new int[]{8, 8, 0, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 8, 1, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 8, 8},
                        new int[]{0, 1, 1, 8, 8},
                        new int[]{0, 8, 3, 1, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 3, 8, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 1, 1, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[]{0, 8, 8, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 8, 1, 1, 8},
                        new int[]{0, 0, 0, 3, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 3, 1, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 0, 0, 0},
                        new int[]{8, 1, 1, 8, 0},
                        new int[]{8, 8, 3, 8, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 8, 1, 1, 0},
                        new int[]{0, 8, 3, 1, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 8, 8, 8},
                        new int[]{0, 0, 1, 1, 8},
                        new int[]{0, 0, 3, 1, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 1, 1, 8, 0},
                        new int[]{0, 3, 1, 8, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 1, 1, 0, 0},
                        new int[]{8, 3, 1, 0, 0},
                        new int[]{8, 8, 8, 0, 0},
                        new int[5]
                    }
                }
            }
        };
        // Levels 0 and 1 again repeat the 1x1 grids. Level 3 variant 0 angle 0 keeps row 2 = {0,
        // 3, 1, 1, 0}, but its 8s sit at row 1 columns 1 to 2 and row 3 columns 2 to 3, the
        // opposite corners from secondaryLayouts.
        tertiaryLayouts = new int[][][][][]{
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    },
                    new int[][]{
                        new int[1]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    },
                    new int[][]{
                        new int[]{3}
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 3, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 3, 1, 0, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 0, 3, 8, 0},
                        new int[5],
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 8},
                        new int[]{0, 0, 3, 8, 8},
                        new int[]{0, 0, 0, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 0, 1, 0, 0},
                        new int[]{0, 8, 8, 3, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 0, 0, 0},
                        new int[]{8, 8, 1, 0, 0},
                        new int[]{8, 3, 0, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 8, 8, 0},
                        new int[]{0, 0, 3, 0, 0},
                        new int[5],
                        new int[5]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 3, 1, 8, 0},
                        new int[5],
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 8, 1, 1, 0},
                        new int[]{0, 8, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 8, 8, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 8},
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 8, 3, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 8, 8, 3, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 3, 0, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 1, 8},
                        new int[]{0, 3, 1, 8, 8},
                        new int[]{0, 0, 0, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 8, 8, 3, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 0, 0, 0},
                        new int[]{8, 8, 1, 1, 0},
                        new int[]{8, 3, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 8, 8, 0},
                        new int[]{0, 8, 1, 0, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    }
                }
            },
            new int[][][][]{
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 3, 1, 1, 1},
                        new int[]{0, 0, 8, 8, 8},
                        new int[]{0, 0, 8, 8, 8}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 8, 1, 0, 0},
                        new int[]{8, 8, 3, 0, 0}
                    },
                    new int[][]{
                        new int[]{8, 8, 8, 0, 0},
                        new int[]{8, 8, 8, 0, 0},
                        new int[]{3, 1, 1, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 0, 1, 8, 8},
                        new int[]{0, 0, 1, 8, 8},
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 8, 8, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 1, 8},
                        new int[]{0, 8, 1, 8, 8},
                        new int[]{0, 8, 3, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 1, 1, 1, 0},
                        new int[]{0, 8, 8, 3, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 3, 1, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 1, 8},
                        new int[]{0, 3, 1, 1, 8},
                        new int[]{0, 0, 8, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 8, 3, 1, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 8, 0, 0},
                        new int[]{8, 1, 1, 1, 0},
                        new int[]{8, 3, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 1, 8, 0},
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 3, 1, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 8, 1, 1, 0},
                        new int[]{0, 8, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 1, 1, 1, 0},
                        new int[]{0, 8, 3, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 8, 0},
                        new int[]{0, 1, 1, 8, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 1, 8, 0},
                        new int[]{0, 0, 3, 1, 0},
                        new int[]{0, 0, 8, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 0, 1, 8},
                        new int[]{0, 8, 1, 1, 8},
                        new int[]{0, 8, 3, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 8, 0, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 8, 3, 1, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 1, 8, 0},
                        new int[]{8, 1, 1, 8, 0},
                        new int[]{8, 3, 0, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 8, 1, 1, 8},
                        new int[]{0, 3, 1, 8, 8},
                        new int[]{0, 0, 0, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 8, 0},
                        new int[]{0, 0, 1, 1, 0},
                        new int[]{0, 8, 8, 3, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 0, 0, 0},
                        new int[]{8, 8, 1, 1, 0},
                        new int[]{8, 3, 1, 8, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 8, 8, 0},
                        new int[]{0, 1, 1, 0, 0},
                        new int[]{0, 8, 3, 0, 0},
                        new int[5]
                    }
                },
                new int[][][]{
                    new int[][]{
                        new int[5],
                        new int[]{0, 0, 1, 1, 8},
                        new int[]{0, 0, 3, 1, 8},
                        new int[]{0, 0, 8, 8, 8},
                        new int[5]
                    },
                    new int[][]{
                        new int[5],
                        new int[5],
                        new int[]{0, 8, 1, 1, 0},
                        new int[]{0, 8, 3, 1, 0},
                        new int[]{0, 8, 8, 8, 0}
                    },
                    new int[][]{
                        new int[5],
                        new int[]{8, 8, 8, 0, 0},
                        new int[]{8, 1, 1, 0, 0},
                        new int[]{8, 3, 1, 0, 0},
                        new int[5]
                    },
                    new int[][]{
                        new int[]{0, 8, 8, 8, 0},
                        new int[]{0, 1, 1, 8, 0},
                        new int[]{0, 3, 1, 8, 0},
                        new int[5],
                        new int[5]
                    }
                }
            }
        };
        // Derived from the table rather than written as a constant: five level rows give 4, and
        // adding a level row to primaryLayouts raises it.
        lastLevel = primaryLayouts.length - 1;
        // Level 0 variant 0 lists four angle grids, so this is 3.
        maxAngle = primaryLayouts[0][0].length - 1;
        // Must come after the lastLevel assignment. getVariantCount checks its argument against
        // lastLevel, and before that assignment it would read the default 0 instead of 4.
        lastLevelVariants = getVariantCount(lastLevel);
        // Computed from lastLevelVariants, so it has to follow that assignment.
        levelCount = lastLevelVariants + 1;
        // Inner rows are indexed by variant. For example, pieceColors[1][4][6] is 1, the entry for
        // the level 4 variant whose grids form a 2x2 block of cells.
        pieceColors = new int[][][]{
            new int[][]{
                new int[1],
                new int[]{5},
                new int[]{5, 2},
                new int[]{5, 0, 2, 3},
                new int[]{5, 0, 1, 4, 2, 3, 6}
            },
            new int[][]{
                new int[1],
                new int[]{5},
                new int[]{5, 2},
                new int[]{4, 5, 6, 7},
                new int[]{4, 2, 5, 8, 3, 0, 1}
            }
        };
        // The two 1 entries at level 4 belong to variants 4 and 5. Their angle 0 grids are {0, 1,
        // 1, 0, 0} over {0, 0, 3, 1, 0}, and {0, 0, 1, 1, 0} over {0, 3, 1, 0, 0}.
        variantWeights = new int[][]{
            new int[]{1},
            new int[]{1},
            new int[]{1, 1},
            new int[]{1, 1, 1, 1},
            new int[]{2, 2, 2, 2, 1, 1, 2}
        };
    }

    /**
     * Returns the highest variant index at a level, computed as length - 1, so it can be passed
     * directly as the upper bound of a range check: level 2 gives 1, level 3 gives 3 and level 4
     * gives 6. Levels 0 and 1 give 0, which is also the result for an out-of-range level such as
     * -1 or 5. A result of 0 therefore does not separate a one-variant level from an invalid one.
     */
    static int getVariantCount(final int level)
    {
        // The rows of pieceColors and variantWeights at each level have length
        // getVariantCount(level) + 1, so this bound lines up with them as well.
        return MathUtils.inRange(0, level, lastLevel) ? primaryLayouts[level].length - 1 : 0;
    }

    /**
     * Tests a cell given relative to the anchor rather than as a grid index: x2 and y2 are column
     * and row offsets added to the anchor position. Take level 3 variant 0 angle 0, whose anchor
     * is at column 1 row 2. Offset (2, 0) maps to column 3 row 2, which holds 1, so the result is
     * true. Offset (3, 0) maps to column 4, which holds 0, so false. Offset (-2, 0) maps to column
     * -1, fails the range check and returns false without touching the grid.
     */
    static boolean isCellFilledNear(
        final int level,
        final int variant,
        final int angle,
        final int x2,
        final int y2)
    {
        // When the grid has no anchor, as in level 0, both lookups return 0, and the offsets are
        // then measured from the top-left cell.
        final int startColumn = findStartColumn(level, variant, angle);
        // Uses the same row-major scan order as findStartColumn, so the column and row both
        // describe the first anchor cell found.
        final int startRow = findStartRow(level, variant, angle);
        // One bound serves rows and columns because the grids are square. It is 0 for levels 0 and
        // 1 and 4 for levels 2 to 4.
        final int maxIndex = getMaxColumn(level);
        final int column = startColumn + x2;
        final int row = startRow + y2;
        // Both range checks come before the array access in the && chain, so an offset that lands
        // outside 0..maxIndex on either axis returns false before the grid is indexed.
        return MathUtils.inRange(0, column, maxIndex) && MathUtils.inRange(0, row, maxIndex) && (getGrid(level, variant, angle)[row][column] & 1) != 0;
    }

    /**
     * Returns the stored table row itself, not a copy, so writing into the result changes the
     * table for every later caller. When any index is out of range, for example angle 4, or
     * variant 2 at level 2, it returns the empty 1x1 grid of level 0. The scanning methods bound
     * their loops by getMaxColumn(level), which is 4 for a valid level, so they rely on variant
     * and angle being in range whenever level is.
     */
    static int[][] getGrid(
        final int level,
        final int variant,
        final int angle)
    {
        // Angles are limited to 0..maxAngle, which is 0..3.
        return MathUtils.inRange(0, level, lastLevel) &&
               MathUtils.inRange(0, variant, getVariantCount(level)) &&
               MathUtils.inRange(0, angle, maxAngle) ?
               primaryLayouts[level][variant][angle] :
               primaryLayouts[0][0][0];
    }

    /**
     * Returns the highest row and column index for a level, one less than the grid's side length.
     * It reads the first row of variant 0 angle 0: levels 0 and 1 give 0, and levels 2 to 4 give
     * 4. An out-of-range level also gives 0, which matches the 1x1 grid that getGrid returns in
     * that case.
     */
    static int getMaxColumn(final int level)
    {
        // The first grid of the level stands for all of them, so every grid at a level must share
        // its size.
        return MathUtils.inRange(0, level, lastLevel) ? primaryLayouts[level][0][0].length - 1 : 0;
    }

    // Cell flag 2 marks the anchor cell of a piece
    static int findStartColumn(final int level, final int variant, final int angle)
    {
        // The bound comes from the level and the grid from getGrid, so both must describe the same
        // grid for the indexing below to stay inside it.
        final int i = getMaxColumn(level);
        final int[][] grid = getGrid(level, variant, angle);

        // The scan is row-major, with j as the row and k as the column. The first anchor found is
        // therefore the top-most one, and within that row the left-most.
        for (int j = 0; j <= i; j++)
        {
            for (int k = 0; k <= i; k++)
            {
                // Tests bit 2 alone, so a 3 matches and a plain 1 does not.
                if ((grid[j][k] & 2) != 0)
                {
                    // Returns the column; findStartRow runs the identical scan and returns the row
                    // of the same cell.
                    return k;
                }
            }
        }

        // Reached when no cell has bit 2, as in the empty level 0 grid. The 0 returned here looks
        // the same as a real anchor in column 0.
        return 0;
    }

    /**
     * Reads bit 1 of the cell at absolute column x2 and row y2, with no range checks, so every
     * index must already be valid. An index past an array end throws
     * ArrayIndexOutOfBoundsException instead of returning false, and there is no fallback grid as
     * in getGrid. Example: level 4 variant 0 angle 0 with x2 = 4 and y2 = 2 reads 1 and returns
     * true.
     */
    static boolean isFilledAt(
        final int level,
        final int variant,
        final int angle,
        final int x2,
        final int y2)
    {
        // The row index comes before the column, so y2 selects the inner array and x2 the cell
        // within it.
        return (primaryLayouts[level][variant][angle][y2][x2] & 1) != 0;
    }

    /**
     * Uses the same row-major scan as findStartColumn but returns the row of the first cell with
     * bit 2. Example: level 4 variant 1 angle 3 has its anchor in row 3, at column 1.
     */
    static int findStartRow(final int level, final int variant, final int angle)
    {
        // The loop bound must match the grid size for the j and k indexing to stay inside the
        // grid, as in findStartColumn.
        final int i = getMaxColumn(level);
        final int[][] grid = getGrid(level, variant, angle);

        // Rows are the outer loop, so the whole of row 0 is checked before any cell of row 1.
        for (int j = 0; j <= i; j++)
        {
            for (int k = 0; k <= i; k++)
            {
                // Bit 2 alone decides the match, exactly as in findStartColumn, which keeps the
                // two results on the same cell.
                if ((grid[j][k] & 2) != 0)
                {
                    return j;
                }
            }
        }

        // Returned when the grid has no anchor, matching findStartColumn, so the pair falls back
        // to (0, 0).
        return 0;
    }

    /**
     * Takes absolute grid coordinates like isFilledAt, but returns false for a column or row
     * outside 0..getMaxColumn(level) instead of indexing it. level, variant and angle are not
     * checked and index primaryLayouts directly, so they must be valid. Example: level 3 variant 0
     * angle 1 with (2, 1) reads row 1 column 2 = 1 and returns true; with (5, 1) the column fails
     * the range check and it returns false.
     */
    static boolean isFilledWithin(
        final int level,
        final int variant,
        final int angle,
        final int x2,
        final int y2)
    {
        // The bound comes from the level alone, so the check relies on the requested variant's
        // grid having the same size as variant 0's.
        final int i = getMaxColumn(level);
        // The range checks short-circuit ahead of the array access, so a negative x2 or y2, or one
        // above the bound, returns false without indexing.
        return MathUtils.inRange(0, x2, i) && MathUtils.inRange(0, y2, i) && (primaryLayouts[level][variant][angle][y2][x2] & 1) != 0;
    }

    /**
     * Counts the columns from the left-most filled column up to the anchor column. Example: level
     * 4 variant 1 angle 2 fills row 2 columns 1 to 3 and has its anchor at row 3 column 3, giving
     * 3 - 1 = 2. Level 4 variant 0 angle 0, whose anchor is its left-most cell, gives 0. An anchor
     * stored as 3 also has bit 1 set, so its column is itself filled, and the result is not
     * negative.
     */
    static int getFreeWidth(final int level, final int variant, final int angle)
    {
        // Finds the left-most filled column first; findStartColumn then scans the same grid again
        // for the anchor.
        final int i = findMinColumn(level, variant, angle);
        return findStartColumn(level, variant, angle) - i;
    }

    /**
     * Returns the midpoint of the filled columns, treating each cell as spanning one unit from
     * index c to c + 1: min + (max + 1 - min) / 2. Example: level 4 variant 0 angle 0 fills
     * columns 1 to 4, giving 1 + (5 - 1) * 0.5 = 3.0. A single cell at column 0 gives 0.5. An
     * empty grid also gives 0.5, because findMinColumn and findMaxColumn both return 0 when
     * nothing is filled.
     */
    static float getCenterX(final int level, final int variant, final int angle)
    {
        // Held as a float so the arithmetic below runs in float and an odd span keeps its half:
        // min 1 and max 3 give 1 + 3 * 0.5 = 2.5.
        final float f = findMinColumn(level, variant, angle);
        // The + 1.0F adds the width of the right-most cell, so the span runs to that cell's right
        // edge rather than its index.
        return f + (findMaxColumn(level, variant, angle) + 1.0F - f) * 0.5F;
    }

    /**
     * Applies the same formula to rows. Level 4 variant 0 angle 1 fills rows 1 to 4 of column 2,
     * giving 1 + (5 - 1) * 0.5 = 3.0. Level 3 variant 0 angle 0 fills only row 2, giving 2 + 1 *
     * 0.5 = 2.5.
     */
    static float getCenterY(final int level, final int variant, final int angle)
    {
        // The top-most filled row comes first; the bottom-most is found by a separate scan from
        // the other end.
        final float f = findMinRow(level, variant, angle);
        return f + (findMaxRow(level, variant, angle) + 1.0F - f) * 0.5F;
    }

    /**
     * Returns the top-most row that holds any cell with bit 1, using a row-major scan that stops
     * at the first hit. It returns 0 for a grid with no filled cell, the same value as for a piece
     * that really starts in row 0. Example: level 4 variant 0 angle 1 gives 1.
     */
    static int findMinRow(final int level, final int variant, final int angle)
    {
        final int i = getMaxColumn(level);
        final int[][] grid = getGrid(level, variant, angle);

        for (int j = 0; j <= i; j++)
        {
            for (int k = 0; k <= i; k++)
            {
                // Tests the fill bit, not the anchor bit, so the anchor counts as a filled cell
                // through the 1 inside its value 3.
                if ((grid[j][k] & 1) != 0)
                {
                    return j;
                }
            }
        }

        return 0;
    }

    /**
     * Scans rows from the bottom up, with j running from i down to 0, so the first filled cell
     * found lies in the bottom-most filled row. Example: level 4 variant 0 angle 1 gives 4, and
     * any single-row grid gives the same row as findMinRow.
     */
    static int findMaxRow(final int level, final int variant, final int angle)
    {
        final int i = getMaxColumn(level);
        final int[][] grid = getGrid(level, variant, angle);

        // Walking down from i instead of up from 0 is what makes this the maximum; the inner
        // column order does not affect the result.
        for (int j = i; j >= 0; j--)
        {
            for (int k = 0; k <= i; k++)
            {
                if ((grid[j][k] & 1) != 0)
                {
                    return j;
                }
            }
        }

        // Returned for a grid with no filled cell, so findMinRow and findMaxRow both give 0 there
        // and getCenterY yields 0.5.
        return 0;
    }

    /**
     * Returns the left-most column that holds any cell with bit 1. The outer loop walks columns
     * and the inner loop walks rows, so the access is grid[k][j] with j as the column; swapping
     * those indices would return a row instead. Example: level 4 variant 0 angle 2, row {3, 1, 1,
     * 1, 0}, gives 0.
     */
    static int findMinColumn(final int level, final int variant, final int angle)
    {
        final int i = getMaxColumn(level);
        final int[][] grid = getGrid(level, variant, angle);

        for (int j = 0; j <= i; j++)
        {
            for (int k = 0; k <= i; k++)
            {
                // The column index j stays fixed while k moves down the rows, so the whole column
                // is checked before the scan moves right.
                if ((grid[k][j] & 1) != 0)
                {
                    return j;
                }
            }
        }

        return 0;
    }

    /**
     * Walks columns from the right, so the first column holding a filled cell is the right-most
     * one. Level 4 variant 0 angle 0 gives 4, and angle 2 of the same variant gives 3.
     */
    static int findMaxColumn(final int level, final int variant, final int angle)
    {
        final int i = getMaxColumn(level);
        final int[][] grid = getGrid(level, variant, angle);

        for (int j = i; j >= 0; j--)
        {
            for (int k = 0; k <= i; k++)
            {
                // Uses the same grid[k][j] order as findMinColumn, with j as the column and k as
                // the row.
                if ((grid[k][j] & 1) != 0)
                {
                    return j;
                }
            }
        }

        // Returned for a grid with no filled cell, matching findMinColumn, so getCenterX and
        // getExtent see a one-column span at column 0.
        return 0;
    }

    /**
     * Counts the columns spanned by the filled cells, max - min + 1; it measures width only, not
     * height. Example: level 4 variant 0 angle 0 spans columns 1 to 4, so 4 - 1 + 1 = 4, while
     * angle 1 of the same variant is a single column, so 1. An empty grid gives 0 - 0 + 1 = 1,
     * because both scans return 0.
     */
    static int getExtent(
        final int level,
        final int variant,
        final int angle)
    {
        final int i = findMinColumn(level, variant, angle);
        // The + 1 counts both end columns: a piece in columns 2 and 3 has width 2, not 1.
        return findMaxColumn(level, variant, angle) - i + 1;
    }
}
