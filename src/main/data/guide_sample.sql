-- Sample content of the guide database: Lindenport, a made-up harbour town. Every name, address,
-- phone number, web address, rating and text here is invented for the sample; the coordinates lie
-- in open sea, where no town is. Dates, ZGUIDE.ZUPDATETIMESTAMP too, are seconds since 2001-01-01
-- (AppUtils.elapsedSeconds, as TripDao.setUpdateTimestamp stores it).

-- language, guide, currency, city
INSERT INTO ZLANGUAGE (Z_PK, ZIDMTRIP, ZCODE, ZNAME, ZDEFAULTLANGUAGE, ZPOSITION) VALUES
  (1, 1, 'en', 'English', 1, 1);

INSERT INTO ZGUIDE (Z_PK, ZIDMTRIP, ZNAME, ZSKU, ZISMAIN, ZISCONTAINER, ZUPDATETIMESTAMP) VALUES
  (1, 77, 'Lindenport', 'Lindenport', 1, 0, 788918400);
INSERT INTO ZGUIDETRANSLATION (ZIDMTRIP, ZGUIDE, ZLANGUAGE, ZNAME) VALUES
  (1, 1, 'en', 'Lindenport');

-- sample rates against the euro
INSERT INTO ZCURRENCY (Z_PK, ZIDMTRIP, ZNAME, ZLONGNAME, ZSYMBOL, ZRATE) VALUES
  (1, 1, 'EUR', 'Euro', '€', 1.0),
  (2, 2, 'USD', 'US Dollar', '$', 1.1),
  (3, 3, 'GBP', 'Pound Sterling', '£', 0.85);

INSERT INTO ZBOUNDINGBOX (Z_PK, ZNAME, ZGUIDE, ZCITY, ZCITYAREA, ZISTOPTEN, ZMINLATITUDE, ZMAXLATITUDE,
    ZMINLONGITUDE, ZMAXLONGITUDE, ZCENTERLATITUDE, ZCENTERLONGITUDE, ZMINZOOM, ZMAXZOOM) VALUES
  (1, 'lindenport', 1, NULL, NULL, 0, 44.4900, 44.5150, -30.2250, -30.1850, 44.5025, -30.2050, 12, 18),
  (2, 'lindenport', NULL, 1, NULL, 0, 44.4900, 44.5150, -30.2250, -30.1850, 44.5025, -30.2050, 12, 18),
  (3, 'harbour_district', NULL, 1, 1, 0, 44.5030, 44.5100, -30.2200, -30.2040, 44.5065, -30.2120, 14, 18),
  (4, 'old_town', NULL, 1, 2, 0, 44.4995, 44.5045, -30.2080, -30.1970, 44.5020, -30.2025, 14, 18),
  (5, 'gull_hill', NULL, 1, 3, 0, 44.4950, 44.5010, -30.2000, -30.1900, 44.4980, -30.1950, 14, 18);

INSERT INTO ZCITY (Z_PK, ZIDMTRIP, ZNAME, ZGUIDE, ZISMAIN, ZPOSITION, ZPRODUCTSKU, ZBOUNDINGBOX, ZCURRENCY,
    ZCOUNTRY, ZSYNCWITHBOOKINGCOM) VALUES
  (1, 501, 'Lindenport', 1, 1, 1, 'lindenport', 2, 1, NULL, 0);
INSERT INTO ZCITYTRANSLATION (ZIDMTRIP, ZCITY, ZLANGUAGE, ZNAME) VALUES
  (1, 1, 'en', 'Lindenport');

INSERT INTO ZCITYAREA (Z_PK, ZIDMTRIP, ZNAME, ZCITY, ZISMAIN, ZPOSITION, ZBOUNDINGBOX) VALUES
  (1, 601, 'Harbour District', 1, 1, 1, 3),
  (2, 602, 'Old Town', 1, 0, 2, 4),
  (3, 603, 'Gull Hill', 1, 0, 3, 5);
INSERT INTO ZCITYAREATRANSLATION (ZIDMTRIP, ZCITYAREA, ZLANGUAGE, ZNAME) VALUES
  (1, 1, 'en', 'Harbour District'),
  (2, 2, 'en', 'Old Town'),
  (3, 3, 'en', 'Gull Hill');

-- street names (ZKEY is the street id of the walking-route data, assets data/raw/st_lindenport)
INSERT INTO ZSTREETNAME (Z_PK, ZKEY, ZVALUE, ZCITY) VALUES
  (1, 1, 'Quay Street', 1),
  (2, 2, 'Linden Row', 1),
  (3, 3, 'Market Lane', 1),
  (4, 4, 'Clocktower Street', 1),
  (5, 5, 'Gull Hill Road', 1),
  (6, 6, 'Ropewalk', 1);

-- subjects (the guide home lists them through ZGUIDESCREENITEM) and their categories
INSERT INTO ZSUBJECT (Z_PK, ZIDMTRIP, ZNAME, ZTYPE, ZACTIVE, ZPOSITION, ZA_MAINCOLOR, ZA_ICONCOLOR, ZCOLOR, ZSYMBOL,
    ZSHOW_PICTURE, ZSHOW_RATING, ZSHOW_ON_MAP, ZIS_IN_GENIUS_FAV) VALUES
  (1, 1, 'Sights', 'sight', 1, 1, '#2E6DA4', '#FFFFFF', '2E6DA4', 'a', 1, 1, 1, 1),
  (2, 2, 'Restaurants', 'restaurant', 1, 2, '#C0392B', '#FFFFFF', 'C0392B', 'b', 1, 1, 1, 0),
  (3, 3, 'Hotels', 'accommodation', 1, 3, '#7D5BA6', '#FFFFFF', '7D5BA6', 'c', 1, 1, 1, 0),
  (4, 4, 'Shopping', 'shopping', 1, 4, '#D68910', '#FFFFFF', 'D68910', 'd', 1, 1, 1, 0),
  (5, 5, 'Deals', 'coupon', 1, 5, '#16A085', '#FFFFFF', '16A085', 'e', 1, 0, 1, 0),
  (6, 6, 'Tours', 'tour', 1, 6, '#117A65', '#FFFFFF', '117A65', 'a', 1, 0, 0, 0),
  (7, 7, 'Partners', 'advertising', 1, 7, '#5D6D7E', '#FFFFFF', '5D6D7E', NULL, 1, 0, 0, 0);
INSERT INTO ZSUBJECTTRANSLATION (ZIDMTRIP, ZSUBJECT, ZLANGUAGE, ZNAME) VALUES
  (1, 1, 'en', 'Sights'),
  (2, 2, 'en', 'Restaurants'),
  (3, 3, 'en', 'Hotels'),
  (4, 4, 'en', 'Shopping'),
  (5, 5, 'en', 'Deals'),
  (6, 6, 'en', 'Tours'),
  (7, 7, 'en', 'Partners');

-- (Trip Genius reads ZINTENSITY_WEIGHT as a whole number; 0 keeps a category out of its plans)
INSERT INTO ZCATEGORY (Z_PK, ZIDMTRIP, ZNAME, ZSUBJECT, ZPOSITION, ZSYMBOL, ZDURATION, ZIS_IN_GENIUS,
    ZMAX_NUM_GENIUS, ZINTENSITY_WEIGHT) VALUES
  (1, 101, 'Landmarks', 1, 1, 'a', 45, 1, 3, 2),
  (2, 102, 'Museums', 1, 2, 'a', 90, 1, 2, 3),
  (3, 103, 'Parks', 1, 3, 'a', 60, 1, 2, 1),
  (4, 201, 'Cafés', 2, 1, 'b', 45, 0, 0, 1),
  (5, 202, 'Seafood', 2, 2, 'b', 90, 0, 0, 1),
  (6, 301, 'Hotels', 3, 1, 'c', 0, 0, 0, 0),
  (7, 302, 'Guesthouses', 3, 2, 'c', 0, 0, 0, 0),
  (8, 401, 'Markets', 4, 1, 'd', 60, 0, 0, 1),
  (9, 402, 'Shops', 4, 2, 'd', 30, 0, 0, 1),
  (10, 501, 'Vouchers', 5, 1, 'e', 0, 0, 0, 0);
INSERT INTO ZCATEGORYTRANSLATION (ZIDMTRIP, ZCATEGORY, ZLANGUAGE, ZNAME) VALUES
  (1, 1, 'en', 'Landmarks'),
  (2, 2, 'en', 'Museums'),
  (3, 3, 'en', 'Parks'),
  (4, 4, 'en', 'Cafés'),
  (5, 5, 'en', 'Seafood'),
  (6, 6, 'en', 'Hotels'),
  (7, 7, 'en', 'Guesthouses'),
  (8, 8, 'en', 'Markets'),
  (9, 9, 'en', 'Shops'),
  (10, 10, 'en', 'Vouchers');

-- the twelve places
INSERT INTO ZATTRACTION (Z_PK, ZIDMTRIP, ZNAME, ZSUBJECT, ZCATEGORY, ZCITY, ZCITYAREA, ZLATITUDE, ZLONGITUDE,
    ZSTREET, ZHOUSENO, ZZIP, ZMUNICIPALITY, ZADDRESS, ZPHONE, ZEMAIL, ZHOMEPAGE, ZPICTURE, ZRATING, ZNUMBEROFVOTES,
    ZPOPULARITYRANK, ZDURATION, ZPRICERANGE, ZNUMBEROFROOMS, ZISACTIVE, ZHIDDEN, ZFAVORITE, ZUSEDINTRIP,
    ZMANUALLYDELETEDFROMTRIP, ZFEATURED, ZISPRIVATE) VALUES
  (1, 1001, 'Old Harbour Lighthouse', 1, 1, 1, 1, 44.5080, -30.2150, 'Quay Street', '1', 'LP1 1AA', 'Lindenport',
     '1 Quay Street, Lindenport', '+00 100 0001', 'lighthouse@lindenport.example', 'https://lindenport.example/lighthouse',
     'lp_lighthouse.jpg', 4.6, 128, 1, 45, 1, NULL, 1, 0, 0, 0, 0, 1, 0),
  (2, 1002, 'Lindenport Maritime Museum', 1, 2, 1, 1, 44.5040, -30.2050, 'Quay Street', '14', 'LP1 1AB', 'Lindenport',
     '14 Quay Street, Lindenport', '+00 100 0002', 'museum@lindenport.example', 'https://lindenport.example/maritime-museum',
     'lp_maritime_museum.jpg', 4.4, 96, 2, 90, 2, NULL, 1, 0, 0, 0, 0, 1, 0),
  (3, 1003, 'Gull Hill Park', 1, 3, 1, 3, 44.4980, -30.1950, 'Gull Hill Road', NULL, 'LP3 2AA', 'Lindenport',
     'Gull Hill Road, Lindenport', NULL, NULL, NULL,
     'lp_gull_hill_park.jpg', 4.3, 74, 3, 60, 0, NULL, 1, 0, 0, 0, 0, 0, 0),
  (4, 1004, 'Clocktower Square', 1, 1, 1, 2, 44.5010, -30.2010, 'Clocktower Street', NULL, 'LP2 1AA', 'Lindenport',
     'Clocktower Street, Lindenport', NULL, NULL, NULL,
     'lp_clocktower_square.jpg', 4.1, 61, 4, 30, 0, NULL, 1, 0, 0, 0, 0, 0, 0),
  (5, 1005, 'Museum of Tin Toys', 1, 2, 1, 2, 44.5025, -30.1985, 'Linden Row', '22', 'LP2 1AC', 'Lindenport',
     '22 Linden Row, Lindenport', '+00 100 0005', 'toys@lindenport.example', 'https://lindenport.example/tin-toys',
     'lp_tin_toys.jpg', 3.9, 33, 5, 60, 1, NULL, 1, 0, 0, 0, 0, 0, 0),
  (6, 1006, 'The Brass Kettle Café', 2, 4, 1, 2, 44.5015, -30.2030, 'Clocktower Street', '3', 'LP2 1AB', 'Lindenport',
     '3 Clocktower Street, Lindenport', '+00 100 0006', NULL, 'https://lindenport.example/brass-kettle',
     'lp_brass_kettle.jpg', 4.5, 88, 6, 45, 1, NULL, 1, 0, 0, 0, 0, 0, 0),
  (7, 1007, 'Netmender''s Table', 2, 5, 1, 1, 44.5070, -30.2120, 'Quay Street', '5', 'LP1 1AC', 'Lindenport',
     '5 Quay Street, Lindenport', '+00 100 0007', 'table@lindenport.example', 'https://lindenport.example/netmenders-table',
     'lp_netmenders_table.jpg', 4.7, 142, 7, 90, 3, NULL, 1, 0, 0, 0, 0, 1, 0),
  (8, 1008, 'Saltmarsh Oyster Bar', 2, 5, 1, 1, 44.5060, -30.2090, 'Market Lane', '9', 'LP1 2AA', 'Lindenport',
     '9 Market Lane, Lindenport', '+00 100 0008', NULL, NULL,
     'lp_oyster_bar.jpg', 4.0, 47, 8, 60, 2, NULL, 1, 0, 0, 0, 0, 0, 0),
  (9, 1009, 'Harbourview Hotel', 3, 6, 1, 1, 44.5050, -30.2100, 'Quay Street', '20', 'LP1 1AD', 'Lindenport',
     '20 Quay Street, Lindenport', '+00 100 0009', 'stay@lindenport.example', 'https://lindenport.example/harbourview',
     'lp_harbourview_hotel.jpg', 4.2, 210, 9, 0, 3, 48, 1, 0, 0, 0, 0, 0, 0),
  (10, 1010, 'Linden Row Guesthouse', 3, 7, 1, 2, 44.4995, -30.2000, 'Linden Row', '41', 'LP2 2AA', 'Lindenport',
     '41 Linden Row, Lindenport', '+00 100 0010', 'guesthouse@lindenport.example', NULL,
     'lp_linden_row_guesthouse.jpg', 4.4, 58, 10, 0, 1, 9, 1, 0, 0, 0, 0, 0, 0),
  (11, 1011, 'Ropewalk Market', 4, 8, 1, 1, 44.5035, -30.2075, 'Ropewalk', NULL, 'LP1 3AA', 'Lindenport',
     'Ropewalk, Lindenport', NULL, NULL, 'https://lindenport.example/ropewalk-market',
     'lp_ropewalk_market.jpg', 4.3, 77, 11, 60, 1, NULL, 1, 0, 0, 0, 0, 0, 0),
  (12, 1012, 'Tidewater Books', 4, 9, 1, 2, 44.5005, -30.1990, 'Linden Row', '7', 'LP2 1AD', 'Lindenport',
     '7 Linden Row, Lindenport', '+00 100 0012', 'books@lindenport.example', NULL,
     'lp_tidewater_books.jpg', 4.6, 39, 12, 30, 2, NULL, 1, 0, 0, 0, 0, 0, 0);

-- two deals of the coupon subject, a walking tour of the sights (tag 69 and its relations put it
-- on the Sights list) and the ad that shows before the guide (subject type 'advertising')
INSERT INTO ZATTRACTION (Z_PK, ZIDMTRIP, ZNAME, ZSUBJECT, ZCATEGORY, ZCITY, ZCITYAREA, ZLATITUDE, ZLONGITUDE,
    ZHOMEPAGE, ZPICTURE, ZPOPULARITYRANK, ZDURATION, ZISACTIVE, ZHIDDEN) VALUES
  (13, 1013, 'Two buns for one at the Brass Kettle', 5, 10, 1, 2, 44.5015, -30.2030, 'https://deals.example/two-buns',
     'lp_deal_two_buns.jpg', 1, 0, 1, 0),
  (14, 1014, 'Free map with any book', 5, 10, 1, 2, 44.5005, -30.1990, 'https://deals.example/free-map',
     'lp_deal_free_map.jpg', 2, 0, 1, 0),
  (15, 1015, 'Harbour Walk', 6, NULL, 1, 1, 44.5080, -30.2150, NULL, 'lp_harbour_walk.jpg', 1, 120, 1, 0),
  (16, 1016, 'Harbour boat tours', 7, NULL, 1, NULL, NULL, NULL, 'https://lindenport.example/boat-tours',
     'lp_boat_tours.jpg', 1, 0, 1, 0);
INSERT INTO ZTAG (Z_PK, ZIDMTRIP, ZNAME, ZPRODUCT_SKU, ZVISIBLE) VALUES
  (1, 69, 'Tours', 'lindenport', 1);
INSERT INTO ZMODELTAG (ZIDMTRIP, ZPOI, ZTAG) VALUES
  (1, 15, 1);
INSERT INTO ZPOIRELATION (ZIDMTRIP, ZFROMPOI, ZTOPOI) VALUES
  (1, 15, 1),
  (2, 15, 2);

-- the names of the places in the guide's language (the detail page titles a place with this one)
INSERT INTO ZTRANSLATION (ZIDMTRIP, ZATTRACTION, ZLANGUAGE, ZNAME)
  SELECT ZIDMTRIP, Z_PK, 'en', ZNAME FROM ZATTRACTION;

-- the distance formula of the proximity queries reads these
UPDATE ZATTRACTION SET ZSINLAT = sin(radians(ZLATITUDE)), ZCOSLAT = cos(radians(ZLATITUDE)),
    ZSINLON = sin(radians(ZLONGITUDE)), ZCOSLON = cos(radians(ZLONGITUDE));

INSERT INTO ZDESCRIPTION (Z_PK, ZIDMTRIP, ZATTRACTION, ZLANGUAGE, ZTEXTHTML) VALUES
  (1, 2001, 1, 'en', '<p>The white lighthouse at the end of the old harbour wall has guided fishing boats home since the town was founded. Climb the 96 steps for a view over the whole bay.</p>'),
  (2, 2002, 2, 'en', '<p>Ship models, charts and a restored lifeboat tell the story of Lindenport''s sailors, net makers and rope makers. The upper floor shows the town''s first harbour map.</p>'),
  (3, 2003, 3, 'en', '<p>A green hill above the Old Town with lawns, a pond and a wind-bent linden grove. From the top you can see the lighthouse and, on clear days, the far islands.</p>'),
  (4, 2004, 4, 'en', '<p>The heart of the Old Town, ringed by narrow houses and cafés. The clock in the tower strikes every quarter hour and plays a short tune at noon.</p>'),
  (5, 2005, 5, 'en', '<p>A small private museum with more than two thousand tin toys: boats, trains, acrobats and a clockwork harbour that still runs every hour.</p>'),
  (6, 2006, 6, 'en', '<p>A cosy corner café on Clocktower Square, known for its cardamom buns and strong coffee served in brass pots.</p>'),
  (7, 2007, 7, 'en', '<p>Fish straight from the morning boats, cooked simply and served at long wooden tables overlooking the quay.</p>'),
  (8, 2008, 8, 'en', '<p>A lively bar by the market where oysters are opened at the counter. Good for a quick bite before an evening walk along the harbour.</p>'),
  (9, 2009, 9, 'en', '<p>A four-storey hotel on the quay. Most rooms look out over the harbour and the lighthouse.</p>'),
  (10, 2010, 10, 'en', '<p>Nine quiet rooms in an old rope maker''s house on Linden Row, with breakfast in the garden.</p>'),
  (11, 2011, 11, 'en', '<p>The covered market in the long hall where ropes were once made. Fish, bread, cheese and local crafts, every morning except Sunday.</p>'),
  (12, 2012, 12, 'en', '<p>A bookshop in a former sail loft with a large corner of sea stories and maps of the coast.</p>'),
  (19, 2013, 13, 'en', '<p>Buy one cardamom bun at the Brass Kettle Café and get a second one free, every weekday morning.</p>'),
  (20, 2014, 14, 'en', '<p>Buy any book at Tidewater Books and take a folded map of the Lindenport coast with it for free.</p>');

INSERT INTO ZOPERATIONHOURS (Z_PK, ZATTRACTION, ZRANGETYPE, ZSTATE, ZMONDAY, ZTUESDAY, ZWEDNESDAY, ZTHURSDAY,
    ZFRIDAY, ZSATURDAY, ZSUNDAY, ZSTARTTIMEHOUR, ZSTARTTIMEMIN, ZENDTIMEHOUR, ZENDTIMEMIN, ZSTARTDATE, ZENDDATE, ZONDATE) VALUES
  (1, 1, 'all_year', 'open', 1, 1, 1, 1, 1, 1, 1, 10, 0, 18, 0, NULL, NULL, NULL),
  (2, 2, 'all_year', 'open', 0, 1, 1, 1, 1, 1, 1, 9, 30, 17, 30, NULL, NULL, NULL),
  (3, 2, 'all_year', 'close', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL),
  (4, 3, 'all_year', 'open', 1, 1, 1, 1, 1, 1, 1, 7, 0, 21, 0, NULL, NULL, NULL),
  (5, 5, 'all_year', 'open', 0, 0, 1, 1, 1, 1, 1, 11, 0, 17, 0, NULL, NULL, NULL),
  (6, 6, 'all_year', 'open', 1, 1, 1, 1, 1, 1, 1, 8, 0, 18, 0, NULL, NULL, NULL),
  (7, 7, 'all_year', 'open', 1, 1, 1, 1, 1, 1, 0, 12, 0, 22, 30, NULL, NULL, NULL),
  (8, 8, 'all_year', 'open', 0, 1, 1, 1, 1, 1, 1, 16, 0, 23, 0, NULL, NULL, NULL),
  (9, 11, 'all_year', 'open', 1, 1, 1, 1, 1, 1, 0, 7, 0, 13, 0, NULL, NULL, NULL),
  (10, 12, 'all_year', 'open', 1, 1, 1, 1, 1, 1, 0, 10, 0, 19, 0, NULL, NULL, NULL);

-- one picture per place; the files are plain coloured placeholders made by the build (build.py)
INSERT INTO ZPICTURE (Z_PK, ZIDMTRIP, ZATTRACTION, ZIMAGEFILENAME, ZPOSITION, ZISMAIN, ZCAPTION, ZCOPYRIGHTOWNER,
    ZCOPYRIGHT, ZLATITUDE, ZLONGITUDE) VALUES
  (1, 3001, 1, 'lp_lighthouse.jpg', 1, 1, 'Old Harbour Lighthouse', 'Sample picture', 'Placeholder', 44.5080, -30.2150),
  (2, 3002, 2, 'lp_maritime_museum.jpg', 1, 1, 'Lindenport Maritime Museum', 'Sample picture', 'Placeholder', 44.5040, -30.2050),
  (3, 3003, 3, 'lp_gull_hill_park.jpg', 1, 1, 'Gull Hill Park', 'Sample picture', 'Placeholder', 44.4980, -30.1950),
  (4, 3004, 4, 'lp_clocktower_square.jpg', 1, 1, 'Clocktower Square', 'Sample picture', 'Placeholder', 44.5010, -30.2010),
  (5, 3005, 5, 'lp_tin_toys.jpg', 1, 1, 'Museum of Tin Toys', 'Sample picture', 'Placeholder', 44.5025, -30.1985),
  (6, 3006, 6, 'lp_brass_kettle.jpg', 1, 1, 'The Brass Kettle Café', 'Sample picture', 'Placeholder', 44.5015, -30.2030),
  (7, 3007, 7, 'lp_netmenders_table.jpg', 1, 1, 'Netmender''s Table', 'Sample picture', 'Placeholder', 44.5070, -30.2120),
  (8, 3008, 8, 'lp_oyster_bar.jpg', 1, 1, 'Saltmarsh Oyster Bar', 'Sample picture', 'Placeholder', 44.5060, -30.2090),
  (9, 3009, 9, 'lp_harbourview_hotel.jpg', 1, 1, 'Harbourview Hotel', 'Sample picture', 'Placeholder', 44.5050, -30.2100),
  (10, 3010, 10, 'lp_linden_row_guesthouse.jpg', 1, 1, 'Linden Row Guesthouse', 'Sample picture', 'Placeholder', 44.4995, -30.2000),
  (11, 3011, 11, 'lp_ropewalk_market.jpg', 1, 1, 'Ropewalk Market', 'Sample picture', 'Placeholder', 44.5035, -30.2075),
  (12, 3012, 12, 'lp_tidewater_books.jpg', 1, 1, 'Tidewater Books', 'Sample picture', 'Placeholder', 44.5005, -30.1990),
  (13, 3013, 15, 'lp_harbour_walk.jpg', 1, 1, 'Harbour Walk', 'Sample picture', 'Placeholder', 44.5080, -30.2150),
  (15, 3015, 13, 'lp_deal_two_buns.jpg', 1, 1, 'Two buns for one at the Brass Kettle', 'Sample picture', 'Placeholder', 44.5015, -30.2030),
  (16, 3016, 14, 'lp_deal_free_map.jpg', 1, 1, 'Free map with any book', 'Sample picture', 'Placeholder', 44.5005, -30.1990);
-- the ad's picture is in the guide's language (TripDao.getAdData)
INSERT INTO ZPICTURE (Z_PK, ZIDMTRIP, ZATTRACTION, ZIMAGEFILENAME, ZPOSITION, ZISMAIN, ZLANGUAGE) VALUES
  (14, 3014, 16, 'lp_boat_tours.jpg', 1, 1, 'en');
-- when the pictures were taken: ZDATE is in milliseconds since 1970, as TripDao.savePicture stores it
UPDATE ZPICTURE SET ZDATE = 1749902400000;

INSERT INTO ZREVIEW (Z_PK, ZIDMTRIP, ZATTRACTION, ZNAME, ZTEXT, ZRATING, ZLANGUAGE, ZCREATEDAT, ZUPDATEDAT) VALUES
  (1, 4001, 7, 'Ada', 'The best fish soup on the coast. Ask for a table by the window.', 5, 'en', 788918400, 788918400),
  (2, 4002, 1, 'Tom', 'Worth the climb, the view over the bay is wonderful.', 5, 'en', 789004800, 789004800);

-- price categories (hotel prices)
INSERT INTO ZPRICECATEGORY (Z_PK, ZIDMTRIP, ZNAME) VALUES
  (1, 1, 'Double room');
INSERT INTO ZPRICECATEGORYLABEL (ZIDMTRIP, ZPRICECATEGORY, ZLANGUAGE, ZNAME) VALUES
  (1, 1, 'en', 'Double room');
INSERT INTO ZPOIPRICECATEGORY (Z_PK, ZIDMTRIP, ZATTRACTION, ZPRICECATEGORY, ZPRICE) VALUES
  (1, 1, 9, 1, 140.0),
  (2, 2, 10, 1, 85.0);

-- articles: "Discover Lindenport" on the guide home, the practical notes behind More > Help
-- (article category 22), the About page (category 6) and the general information (category 1)
INSERT INTO ZARTICLECATEGORY (Z_PK, ZIDMTRIP, ZNAME, ZCOLOR, ZSYMBOL, ZISACTIVE) VALUES
  (1, 30, 'Discover Lindenport', '16A085', NULL, 1),
  (2, 22, 'Help', NULL, NULL, 1),
  (3, 6, 'About', NULL, NULL, 1),
  (4, 1, 'General information', NULL, NULL, 1);
INSERT INTO ZARTICLECATEGORYTRANSLATION (ZIDMTRIP, ZARTICLECATEGORY, ZLANGUAGE, ZNAME) VALUES
  (1, 1, 'en', 'Discover Lindenport'),
  (2, 2, 'en', 'Help'),
  (3, 3, 'en', 'About'),
  (4, 4, 'en', 'General information');
INSERT INTO ZARTICLE (Z_PK, ZIDMTRIP, ZARTICLECATEGORY, ZCITY, ZGUIDE, ZPOSITION, ZSUPERARTICLE, ZTITLE) VALUES
  (1, 5001, 1, 1, 1, 1, NULL, 'A short history'),
  (2, 5002, 1, 1, 1, 2, NULL, 'Getting around'),
  (3, 5003, 2, 1, 1, 1, NULL, 'Using this guide'),
  (4, 5004, 3, 1, 1, 1, NULL, 'About this guide'),
  (5, 5005, 4, 1, 1, 1, NULL, 'Emergencies'),
  (6, 5006, 4, 1, 1, 2, NULL, 'Money');
INSERT INTO ZDESCRIPTION (Z_PK, ZIDMTRIP, ZARTICLE, ZLANGUAGE, ZSUBJECT, ZTEXTHTML) VALUES
  (13, 2101, 1, 'en', 'A short history', '<p>Lindenport grew from a handful of fishing huts around a sheltered bay. Rope makers and sail makers followed the fishermen, and the long Ropewalk hall still stands where the town''s ropes were made.</p><p>The lighthouse was lit for the first time on a stormy autumn night, and the town has kept a lantern festival on that date ever since.</p>'),
  (14, 2102, 2, 'en', 'Getting around', '<p>The town is small enough to walk: from the lighthouse to Gull Hill Park takes about twenty-five minutes along Quay Street, Market Lane and Linden Row.</p><p>Bicycles can be hired at the Ropewalk Market.</p>'),
  (15, 2103, 3, 'en', 'Using this guide', '<p>Pick a subject on the guide home to see its places, open a place for its address, hours and description, and add it to your trip.</p>'),
  (16, 2104, 4, 'en', 'About this guide', '<p>Lindenport is a made-up town: every place, address and text in this sample guide is invented.</p>'),
  (17, 2105, 5, 'en', 'Emergencies', '<p>The harbour police station is on Quay Street, next to the Maritime Museum.</p>'),
  (18, 2106, 6, 'en', 'Money', '<p>Shops and cafés take euros; the Ropewalk Market stalls take cash only.</p>');

-- the hotel's booking page (the booking info button of its detail page)
INSERT INTO ZBOOKINGINFO (Z_PK, ZIDMTRIP, ZATTRACTION, ZWEBSITE) VALUES
  (1, 1, 9, 'https://lindenport.example/harbourview/booking');

-- the transport map of the More panel; build.py makes its picture (assets map/transport_map_<city>.fig)
INSERT INTO ZGRAPHIC (Z_PK, ZIDMTRIP, ZIMAGEFILENAME) VALUES
  (1, 1, 'transport_map_lindenport.gif');

-- the guide home: one row per subject, the article category, then the deals
INSERT INTO ZGUIDESCREENITEM (ZIDMTRIP, ZGUIDE, ZSUBJECT, ZCATEGORY, ZARTICLECATEGORY, ZANCILLIARY, ZSPECIFIC,
    ZISACTIVE, ZPOSITION) VALUES
  (1, 1, 1, NULL, NULL, NULL, NULL, 1, 1),
  (2, 1, 2, NULL, NULL, NULL, NULL, 1, 2),
  (3, 1, 3, NULL, NULL, NULL, NULL, 1, 3),
  (4, 1, 4, NULL, NULL, NULL, NULL, 1, 4),
  (5, 1, NULL, NULL, 1, NULL, NULL, 1, 5),
  (6, 1, 5, NULL, NULL, NULL, NULL, 1, 6);

-- parts of a trip day
INSERT INTO ZPERIODTYPE (Z_PK, ZIDMTRIP, ZNAME, ZPOSITION, ZISACCOMMODATION, ZCLOSEADDAFTERSELECTION,
    ZADDCELLWHENEDITING, ZUSEWHENNUMBERINGVISITS) VALUES
  (1, 1, 'Morning', 1, 0, 0, 1, 1),
  (2, 2, 'Afternoon', 2, 0, 0, 1, 1),
  (3, 3, 'Evening', 3, 0, 0, 1, 1),
  (4, 4, 'Accommodation', 4, 1, 1, 1, 0);
INSERT INTO ZPERIODTYPESUBJECT (ZIDMTRIP, ZPERIODTYPE, ZSUBJECT) VALUES
  (1, 1, 1), (2, 2, 1), (3, 3, 1),
  (4, 1, 2), (5, 2, 2), (6, 3, 2),
  (7, 4, 3),
  (8, 1, 4), (9, 2, 4);

-- sort keys of the place lists (ZSORTKEY.ZIDMTRIP is the id of enums/DateMode: 4 rating,
-- 1 distance, 2 area)
INSERT INTO ZSORTKEY (Z_PK, ZIDMTRIP, ZNAME, ZSORTKEY) VALUES
  (1, 4, 'Rating', 'rating'),
  (2, 1, 'Distance', 'distance'),
  (3, 2, 'Area', 'area');
INSERT INTO ZSORTKEYMODEL (ZIDMTRIP, ZSORTKEY, ZGUIDE, ZSUBJECT, ZDEFAULTKEY, ZASCEND) VALUES
  (1, 1, 1, NULL, 1, 0),
  (2, 2, 1, NULL, 0, 1),
  (3, 3, 1, NULL, 0, 1);
