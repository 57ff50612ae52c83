-- Key queries of dao/TripDao.java as the code builds them (language 'en', no city filter, the
-- parameters filled in), for a look at what the sample answers without Android:
--   sqlite3 target/data/poi_db_<guide>_<version> < src/main/data/check.sql
-- (run it on the file after the app's upgrade to version 7, or on the built file: ZPOIFAVORITE,
-- which the upgrade creates, is not read here).
.headers on
.mode list

.print '-- resolveLanguage'
select distinct zcode from ZLANGUAGE where  zcode like 'en' limit 1;

.print '-- queryMainGuideName'
select ZGUIDETRANSLATION.zname from zguide left join ZGUIDETRANSLATION on ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK where  ZGUIDE.ZISMAIN=1  and ZGUIDETRANSLATION.zlanguage = 'en';

.print '-- getCitySkusOrNull / getProductSku'
select ZPRODUCTSKU from ZCITY where zguide=1;

.print '-- buildGuideScreen'
select ZSubject.zidmtrip as ZIDMTRIP,CASE WHEN ZSUBJECTtranslation.zname IS NOT NULL and ZSUBJECTtranslation.zname  not like '' THEN ZSUBJECTtranslation.zname ELSE zsubject.zname END as ZSUBJECT_TRANSLATION,ZSubject.ZA_MAINCOLOR as ZA_MAINCOLOR,ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR,ZSubject.ZSYMBOL as ZSYMBOL,ZSubject.ZTYPE as ZTYPE,ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC,ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY,ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY from ZGUIDESCREENITEM  left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like 'en'  left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk  where ZGUIDESCREENITEM.ZISACTIVE=1 and ((ZSubject.ztype not like 'advertising'     and (select z_pk  from zattraction where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject=zsubject.z_pk  and zsubject.zactive=1 limit 1 ) >0) or zguidescreenitem.zspecific not null  or ZGUIDESCREENITEM.zarticlecategory>0 or ( ZGUIDESCREENITEM.ZANCILLIARY>0  and ZANCILLARY.zactive=1 )) ORDER BY   ZGUIDESCREENITEM.ZPOSITION asc ;

.print '-- getCategoryArticles(30) (article row of the guide home)'
select ZARTICLE.Z_PK as ZARTICLE_Z_PK,ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE from ZARTICLECATEGORY left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK    and ZDESCRIPTION.ZLANGUAGE like 'en'  where ( ZARTICLE.ZSUPERARTICLE is null or ZARTICLE.ZSUPERARTICLE<1 or ZARTICLE.ZSUPERARTICLE  like '' ) and ZARTICLECATEGORY.ZIDMTRIP   in ( 30) and ZDESCRIPTION.ZLANGUAGE like 'en' and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null ) and (ZDESCRIPTION.ZSUBJECT not like '' and ZDESCRIPTION.ZSUBJECT not like ' ' )   ORDER BY ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC;

.print '-- queryAttractions(subject 1, DateMode.RATE): the place list of "Sights"'
select distinct (ZATTRACTION.Z_PK) as _id,ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP,ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY,ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP,ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE,ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE,ZATTRACTION.ZRATING as ZA_ZRATING,ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK, CASE WHEN ZTRANSLATION.ZNAME IS NOT NULL and ZTRANSLATION.ZNAME  not like '' THEN ZTRANSLATION.ZNAME ELSE ZATTRACTION.ZNAME END  as ZA_ZNAME,ZATTRACTION.ZPICTURE as ZA_ZPICTURE,ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA,ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY, CASE WHEN ZCATEGORYTRANSLATION.zname IS NOT NULL and ZCATEGORYTRANSLATION.zname  not like '' THEN ZCATEGORYTRANSLATION.zname ELSE ZCATEGORY.zname END  as ZCATEGORY_ZNAME, CASE WHEN ZCITYAREATRANSLATION.zname IS NOT NULL and ZCITYAREATRANSLATION.zname  not like '' THEN ZCITYAREATRANSLATION.zname ELSE ZCITYAREA.ZNAME END  as ZCITYAREA_ZNAME,ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES, ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE, ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE,ZSUBJECT.ZIDMTRIP as ZIDMTRIP,ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED,ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP,ZATTRACTION.ZFEATURED as ZA_ZFEATURED,ZSUBJECT.ZSYMBOL as ZSYMBOL,ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE,ZSUBJECT.ZTYPE as ZTYPE, zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP from zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk    left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY    left  join ZCATEGORYTRANSLATION on  ZCATEGORYTRANSLATION.ZCATEGORY=zattraction.ZCATEGORY  and   ZCATEGORYTRANSLATION.zlanguage like 'en'    left   join ZCITY  on zattraction.zcity=zcity.z_pk left outer join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA   left  join ZCITYAREATRANSLATION on  ZCITYAREATRANSLATION.ZCITYAREA=zattraction.ZCITYAREA  and   ZCITYAREATRANSLATION.zlanguage like 'en'   left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like 'en'  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME  where zsubject.zidmtrip=1  and    ( ZCATEGORY.ZNAME like '%%' )   and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and (ZOPERATIONHOURS.zendDate >=820000000  or ZOPERATIONHOURS.zendDate is null)  order by ZA_ZRATING desc, ZA_ZNAME collate nocase;

.print '-- places near the lighthouse (MtripUtils.buildDistanceFormula, largest = nearest)'
select ZNAME, (0.7010088460170664*zattraction.ZSINLAT+0.7131525768065491*zattraction.ZCOSLAT*(zattraction.ZCOSLON*0.8641430820229001+zattraction.ZSINLON*-0.5032461960034704)) as ZA_ZDISTANCE from zattraction order by ZA_ZDISTANCE desc limit 3;

.print '-- getAttractionPictures / getGraphicFileNames'
select zpicture.ZIMAGEFILENAME, zpicture.ZIdMTRIP from zpicture where zattraction>0 and zidmtrip>0   and (zattraction in (select z_pk from zattraction where zattraction.zisactive=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null))) limit 3;
select ZGRAPHIC.ZIMAGEFILENAME from ZGRAPHIC where zidmtrip>0;

.print '-- guide box (queryDefaultBox without city filter)'
select ZBOUNDINGBOX.ZMAXLATITUDE, ZBOUNDINGBOX.ZMAXLONGITUDE, ZBOUNDINGBOX.ZMINLATITUDE, ZBOUNDINGBOX.ZMINLONGITUDE, ZBOUNDINGBOX.ZNAME from ZBOUNDINGBOX where ZBOUNDINGBOX.ZGUIDE=1 ORDER BY ZBOUNDINGBOX.ZGUIDE asc;

.print '-- getCurrency'
select zcurrency.zname,zcurrency.zlongname,zcurrency.zsymbol,zcurrency.zrate from zcity  left join zcurrency on zcurrency.z_pk=zcity.zcurrency   where zcity.zismain=1 limit 1 ;

.print '-- getStreetName(3)'
select ZVALUE from ZSTREETNAME  left join zcity on zcity.z_pk=ZSTREETNAME.zcity  where zcity.zismain =1 and  ZKEY= 3;

.print '-- param table (feature flags absent)'
select ZVALUE from ZPARAM where ZKEY like 'F_BY_CF';
