package usecase;

import java.util.List;

import scan.ScanDataSource;
import scan.ScanRepository;

/**
 * Hands the media info the picker gathered for the video merger to the repository, where the
 * merger screen reads it.
 */
public class MediaScanUseCase {
    private final ScanDataSource dataSource;
    private final ScanRepository repository;

    public MediaScanUseCase(ScanDataSource dataSource, ScanRepository repository) {
        this.dataSource = dataSource;
        this.repository = repository;
    }

    public void scan(List mediaInfos) {
        repository.save(dataSource, mediaInfos);
    }
}
